package others;

/** A CNY card: its image name (the card id), description and the drawable shown for it. */
public class CardItem {
    final String imageName;
    final String description;
    final int drawable;

    public CardItem(int index, String imageName, String description, int drawable) {
        this.imageName = imageName;
        this.description = description;
        this.drawable = drawable;
    }

    public String getImageName() {
        return imageName;
    }
}
