/*
 * Describes one slider item (id, description, image URL, image name and priority) that can pass
 * between Android components as a Parcelable. writeToParcel and the private Parcel constructor
 * handle the five fields in the same order, and CREATOR connects them for the framework. Identity
 * rests on Id alone, because equals and hashCode ignore every other field.
 */
package ir.dorrora.android.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class Slider implements Parcelable {

    /**
     * The framework looks up this static field by the name CREATOR when rebuilding a Slider; it
     * reaches the private constructor, which outside code cannot call.
     */
    public static final Parcelable.Creator<Slider> CREATOR = new Parcelable.Creator<Slider>() {
        public Slider createFromParcel(Parcel source) {
            return new Slider(source);
        }

        public Slider[] newArray(int size) {
            return new Slider[size];
        }
    };
    private int Id;
    private String Description;
    private String ImageUrl;
    private String ImageName;
    private int Priority;

    public Slider() {
    }

    /**
     * Reads Id, Description, ImageUrl, ImageName and Priority in the same order writeToParcel
     * writes them.
     */
    private Slider(Parcel in) {
        Id = in.readInt();
        Description = in.readString();
        ImageUrl = in.readString();
        ImageName = in.readString();
        Priority = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay int, String, String, String, int to match the constructor's
        // reads; changing one side alone makes the reads land in the wrong fields.
        dest.writeInt(this.getId());
        dest.writeString(this.getDescription());
        dest.writeString(this.getImageUrl());
        dest.writeString(this.getImageName());
        dest.writeInt(this.getPriority());
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no special objects such as file descriptors.
        return 0;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public static Parcelable.Creator<Slider> getCreator() {
        return CREATOR;
    }

    /**
     * Only Id feeds the hash, consistent with equals. For example, Id 5 gives 31 * 1 + 5 = 36.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing getClass means a subclass instance never equals a Slider with the same Id.
        if (getClass() != obj.getClass())
            return false;
        Slider other = (Slider) obj;
        // Two sliders with the same Id but different images or priorities count as equal.
        return Id == other.Id;
    }

    @Override
    public String toString() {
        // Prints Description under the label Name and leaves out ImageName and Priority.
        return "Slider [Id=" + Id + ", Name=" + Description + ", ImageUrl=" + ImageUrl + "]";
    }

    public String getImageName() {
        return ImageName;
    }

    public void setImageName(String imageName) {
        ImageName = imageName;
    }

    public int getPriority() {
        return Priority;
    }

    public void setPriority(int priority) {
        Priority = priority;
    }
}
