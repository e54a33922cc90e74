/*
 * Parses key=value arguments into the shared map a, which every helper reads, so parsing must come
 * first. AARs are unpacked under work/x, and their classes are mirrored into the output class
 * directories with a record of what was copied. aapt is then run on the collected res directories,
 * unless a stamp hashed from the command and input file metadata matches the last run and the APK
 * exists. After aapt writes R.txt into work, a library R is generated per AAR package from the
 * merged IDs, and the test properties are rewritten on every run.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build helper (JDK only), run by exec-maven-plugin in generate-sources:
 * unpacks the module's AARs, copies their classes into target/classes (test AARs into
 * target/test-classes), runs Debian's aapt on the module's res/ and the AARs' res/ to make
 * R.java for the manifest package and the extra packages plus the resource APK Robolectric
 * loads, writes a library R per AAR package from its R.txt, and test_config.properties.
 * Arguments: key=value (aars, testAars, repo, classes, testClasses, manifest, res, packages,
 * aapt, framework, work, gen, apk, assets).
 */
public class AarRes {
    /**
     * A key missing from the arguments reads as null here, and Paths.get then throws.
     */
    static Map<String, String> a = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String s : args) {
            // Splits at the first '=' only, so values may contain '='. An argument without '='
            // makes substring throw.
            int i = s.indexOf('=');
            a.put(s.substring(0, i), s.substring(i + 1));
        }
        Path work = Paths.get(a.get("work"));
        Files.createDirectories(work);
        // aars and testAars name files that hold path lists, not the AAR paths themselves.
        List<Path> main = unpack(list(a.get("aars")), work);
        List<Path> test = unpack(list(a.get("testAars")), work);
        copyClasses(main, Paths.get(a.get("classes")), work.resolve("copied-main.txt"));
        copyClasses(test, Paths.get(a.get("testClasses")), work.resolve("copied-test.txt"));

        List<String> resDirs = new ArrayList<>();
        // res entries that are not existing directories are dropped.
        for (String r : split(a.get("res"))) if (Files.isDirectory(Paths.get(r))) resDirs.add(r);
        List<Path> libs = new ArrayList<>();
        for (Path x : main) {
            // Only AARs with a non-empty res directory are passed to aapt, but every main AAR
            // stays in libs for R generation.
            if (Files.isDirectory(x.resolve("res")) && Files.list(x.resolve("res")).findAny().isPresent())
                resDirs.add(x.resolve("res").toString());
            libs.add(x);
        }
        Path gen = Paths.get(a.get("gen"));
        Path apk = Paths.get(a.get("apk"));
        Path assets = Paths.get(a.get("assets"));
        List<String> cmd = new ArrayList<>(Arrays.asList(a.get("aapt"), "package", "-f", "-m",
                "--auto-add-overlay", "--no-version-vectors", "-M", a.get("manifest"), "-I", a.get("framework"),
                "-J", gen.toString(), "-F", apk.toString(), "--output-text-symbols", work.toString()));
        if (!a.getOrDefault("packages", "").isEmpty())
            cmd.addAll(Arrays.asList("--extra-packages", a.get("packages").replace(',', ':')));
        if (Files.isDirectory(assets)) cmd.addAll(Arrays.asList("-A", assets.toString()));
        for (String r : resDirs) cmd.addAll(Arrays.asList("-S", r));

        String stamp = digest(cmd, resDirs);
        Path stampFile = work.resolve("aapt.stamp");
        // When the stamp matches, both aapt and library R generation are skipped; the test
        // properties are still rewritten.
        if (Files.exists(apk) && Files.exists(stampFile)
                && new String(Files.readAllBytes(stampFile), StandardCharsets.UTF_8).equals(stamp)) {
            writeTestConfig(apk, assets);
            return;
        }
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        // stderr is merged into stdout and all output is read before waitFor, so aapt can't block
        // on a full pipe. The output is printed only on failure.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out);
            throw new IllegalStateException("aapt failed");
        }
        // R.txt is written into work by --output-text-symbols, so it holds the final IDs of the
        // APK just built.
        Map<String, String> ids = symbols(work.resolve("R.txt"));
        // Starts with the packages aapt already made R for, so those are skipped. Later AARs that
        // share a package are skipped too, leaving one R per package.
        Set<String> full = new HashSet<>(split(a.getOrDefault("packages", "")));
        full.add(manifestPackage(Paths.get(a.get("manifest"))));
        for (Path lib : libs) {
            Path rtxt = lib.resolve("R.txt");
            // A library with a missing or empty R.txt gets no R class.
            if (!Files.exists(rtxt) || Files.size(rtxt) == 0) continue;
            String pkg = manifestPackage(lib.resolve("AndroidManifest.xml"));
            if (full.contains(pkg)) continue;
            full.add(pkg);
            writeLibraryR(pkg, rtxt, ids, gen);
        }
        writeTestConfig(apk, assets);
        // The stamp is written last, so a run that fails earlier leaves the old stamp and the next
        // run redoes the work.
        Files.write(stampFile, stamp.getBytes(StandardCharsets.UTF_8));
    }

    static List<String> split(String s) {
        // Splits on commas or colons and trims, dropping blanks; "a.b, c:d" gives [a.b, c, d], and
        // null gives an empty list.
        List<String> l = new ArrayList<>();
        if (s == null) return l;
        for (String x : s.split("[,:]")) if (!x.trim().isEmpty()) l.add(x.trim());
        return l;
    }

    static List<Path> list(String file) throws IOException {
        List<Path> l = new ArrayList<>();
        // A missing file gives an empty list; its contents are split on the platform path
        // separator.
        if (file == null || !Files.exists(Paths.get(file))) return l;
        String s = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).trim();
        for (String x : s.split(File.pathSeparator)) if (!x.trim().isEmpty()) l.add(Paths.get(x.trim()));
        return l;
    }

    static List<Path> unpack(List<Path> aars, Path work) throws IOException {
        List<Path> dirs = new ArrayList<>();
        Path repo = Paths.get(a.get("repo")).toAbsolutePath();
        for (Path aar : aars) {
            // The name comes from the repository layout group/artifact/version/file. For example,
            // com/x/lib/1.0/lib-1.0.aar under the repo gives com.x.lib-1.0, taking the artifact
            // from name n-3 and the version from n-2.
            Path rel = repo.relativize(aar.toAbsolutePath());
            int n = rel.getNameCount();
            String group = rel.subpath(0, n - 3).toString().replace(File.separatorChar, '.');
            String name = group + "." + rel.getName(n - 3) + "-" + rel.getName(n - 2);
            Path dir = work.resolve("x").resolve(name);
            Path done = dir.resolve(".done");
            // An AAR is unzipped again when .done is missing or older than the AAR. .done is
            // written only after unzipping, so an interrupted unzip is redone.
            if (!Files.exists(done) || Files.getLastModifiedTime(done).compareTo(Files.getLastModifiedTime(aar)) < 0) {
                unzip(aar, dir);
                Files.write(done, new byte[0]);
            }
            dirs.add(dir);
        }
        return dirs;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path f = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside dir are skipped.
                if (!f.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(f); continue; }
                Files.createDirectories(f.getParent());
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyClasses(List<Path> dirs, Path classes, Path record) throws IOException {
        // The record lists every class entry seen on the last run; entries no longer in any jar
        // are deleted from the output afterwards.
        Set<String> old = new TreeSet<>();
        if (Files.exists(record)) old.addAll(Files.readAllLines(record));
        Set<String> now = new TreeSet<>();
        for (Path d : dirs) {
            List<Path> jars = new ArrayList<>();
            if (Files.exists(d.resolve("classes.jar"))) jars.add(d.resolve("classes.jar"));
            if (Files.isDirectory(d.resolve("libs")))
                try (DirectoryStream<Path> s = Files.newDirectoryStream(d.resolve("libs"), "*.jar")) {
                    for (Path j : s) jars.add(j);
                }
            for (Path j : jars) {
                try (ZipInputStream in = new ZipInputStream(Files.newInputStream(j))) {
                    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                        if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                        Path f = classes.resolve(e.getName());
                        // A name is recorded even when its copy is skipped, so up-to-date classes
                        // are not deleted.
                        now.add(e.getName());
                        // A class file is left alone when its time is no older than its jar's.
                        if (Files.exists(f) && Files.getLastModifiedTime(f).compareTo(Files.getLastModifiedTime(j)) >= 0) continue;
                        Files.createDirectories(f.getParent());
                        Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        for (String s : old) if (!now.contains(s)) Files.deleteIfExists(classes.resolve(s));
        Files.createDirectories(record.getParent());
        Files.write(record, now);
    }

    static String manifestPackage(Path manifest) throws IOException {
        String s = new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8);
        // Takes the first package="..." attribute found in the file; a file without one gives "".
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(s);
        return m.find() ? m.group(1) : "";
    }

    /** "type name" -> value line part, from aapt's R.txt. */
    static Map<String, String> symbols(Path rtxt) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            // Splitting into at most four parts keeps array values whole. For example, "int string
            // app_name 0x7f0b0001" maps "string app_name" to "int 0x7f0b0001".
            String[] p = line.split(" ", 4);
            if (p.length == 4) m.put(p[1] + " " + p[2], p[0] + " " + p[3]);
        }
        return m;
    }

    static void writeLibraryR(String pkg, Path rtxt, Map<String, String> ids, Path gen) throws IOException {
        // A TreeMap writes the inner classes sorted by type name.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] p = line.split(" ", 4);
            if (p.length < 4) continue;
            // Names come from the library's R.txt but values from the merged table, so the
            // library's IDs match the resource APK. A name absent from the table is warned about
            // and left out.
            String v = ids.get(p[1] + " " + p[2]);
            if (v == null) {
                System.err.println("warning: " + pkg + " R." + p[1] + "." + p[2] + " is not in the resource table");
                continue;
            }
            String[] tv = v.split(" ", 2);
            // The merged entry's type decides between an int[] and an int field.
            String decl = tv[0].equals("int[]")
                    ? "        public static final int[] " + p[2] + " = " + tv[1] + ";\n"
                    : "        public static final int " + p[2] + " = " + tv[1] + ";\n";
            types.computeIfAbsent(p[1], k -> new StringBuilder()).append(decl);
        }
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : types.entrySet())
            sb.append("    public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("    }\n");
        sb.append("}\n");
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.write(f, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void writeTestConfig(Path apk, Path assets) throws IOException {
        Path f = Paths.get(a.get("testClasses")).resolve("com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        String s = "android_merged_manifest=" + Paths.get(a.get("manifest")).toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_merged_assets=" + assets.toAbsolutePath() + "\n"
                + "android_custom_package=" + manifestPackage(Paths.get(a.get("manifest"))) + "\n";
        // Backslashes are doubled because the properties format reads them as escapes, so Windows
        // paths keep their separators.
        Files.write(f, s.replace("\\", "\\\\").getBytes(StandardCharsets.UTF_8));
    }

    /** Hash of the aapt command, the helper and every input file's path, size and time. */
    static String digest(List<String> cmd, List<String> resDirs) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // Joining with NUL keeps argument boundaries in the hash, so different splits of the same
        // text hash differently.
        md.update(String.join("\0", cmd).getBytes(StandardCharsets.UTF_8));
        List<Path> inputs = new ArrayList<>();
        inputs.add(Paths.get(a.get("manifest")));
        inputs.add(Paths.get(a.get("framework")));
        for (String r : resDirs) try (java.util.stream.Stream<Path> s = Files.walk(Paths.get(r))) {
            // Files are sorted within each walk, so the input order, and with it the hash, is
            // stable from run to run.
            s.filter(Files::isRegularFile).sorted().forEach(inputs::add);
        }
        Path assets = Paths.get(a.get("assets"));
        if (Files.isDirectory(assets)) try (java.util.stream.Stream<Path> s = Files.walk(assets)) {
            s.filter(Files::isRegularFile).sorted().forEach(inputs::add);
        }
        for (Path p : inputs)
            md.update((p + "|" + Files.size(p) + "|" + Files.getLastModifiedTime(p).toMillis() + "\n").getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        // Two hex digits per byte give a 64-character string for SHA-256.
        for (byte b : md.digest()) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
