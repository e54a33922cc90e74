package others;

/** A CNY card recipient: name (prop1) and phone number (prop2). */
public class Recipient {
    private final String name;
    private final String phone;

    public Recipient(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getProp1() {
        return name;
    }

    public String getProp2() {
        return phone;
    }

    @Override
    public String toString() {
        return name + " " + phone;
    }
}
