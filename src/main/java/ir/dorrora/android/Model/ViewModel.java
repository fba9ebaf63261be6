/*
 * Holds a text, an image string and an integer image id, all set once by the constructor and only
 * read after that, since the class has no setters.
 */
package ir.dorrora.android.Model;

public class ViewModel {
    private String text;
    private String image;
    private int imageId;

    public ViewModel(String text, String image, int imageId) {
        this.text = text;
        this.image = image;
        this.imageId = imageId;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public int getImageId() {
        return imageId;
    }
}
