package others;

/** A CNY card recipient: name (prop1) and phone number (prop2). */
public class Recipient {
    private final String prop1;
    private final String prop2;

    public Recipient(String name, String phone) {
        this.prop1 = name;
        this.prop2 = phone;
    }

    public String getProp1() {
        return prop1;
    }

    public String getProp2() {
        return prop2;
    }

    @Override
    public String toString() {
        return prop1 + " " + prop2;
    }
}
