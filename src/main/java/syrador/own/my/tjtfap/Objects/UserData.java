/*
 * Bundles a traveller's profile fields and parcels them so a profile can reach another screen, as
 * with the userdata extra that DialogUtils.startChatDialog puts on its Intent. Reading and writing
 * walk the same sixteen fields in one fixed order, so any new field must go into both at the same
 * position. Each field has a getter and a setter, and the no-argument constructor lets stored data
 * be mapped in.
 */
package syrador.own.my.tjtfap.Objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A traveller's profile as stored under userdata/<uid>; travels between screens as an Intent
 * extra. user_id is not part of the stored profile: readers set it from the node key.
 */
public class UserData implements Parcelable {

    /**
     * age and scoins are longs, moved with writeLong and readLong; both default to 0 when absent.
     */
    private long age;
    private String name;
    private long scoins;
    private String gender;
    private String email;
    private boolean verified;
    private String description;
    private String interest;
    private String occupation;
    private String hobby;
    private String hobby2;
    private String img_url3;
    private String img_url4;
    private String photo_url;
    private String img_url2;
    private String user_id;

    /**
     * Leaves every field at its default so that a mapper can fill it through the setters.
     */
    public UserData() {
    }

    /**
     * Leaves photo_url, img_url2 and user_id null; callers set them afterwards if needed.
     */
    public UserData(long age, String name, long scoins, String gender, String email, boolean verified,
                    String description, String interest, String occupation, String hobby, String hobby2,
                    String img_url3, String img_url4) {
        this.age = age;
        this.name = name;
        this.scoins = scoins;
        this.gender = gender;
        this.email = email;
        this.verified = verified;
        this.description = description;
        this.interest = interest;
        this.occupation = occupation;
        this.hobby = hobby;
        this.hobby2 = hobby2;
        this.img_url3 = img_url3;
        this.img_url4 = img_url4;
    }

    /**
     * Parcel order is age, name, scoins, gender, email, verified, the five text fields, img_url3,
     * img_url4, photo_url, img_url2, user_id; photo_url and img_url2 come after the two images
     * that the full constructor takes.
     */
    protected UserData(Parcel in) {
        age = in.readLong();
        name = in.readString();
        scoins = in.readLong();
        gender = in.readString();
        email = in.readString();
        // verified is a single byte; any nonzero value reads back as true.
        verified = in.readByte() != 0;
        description = in.readString();
        interest = in.readString();
        occupation = in.readString();
        hobby = in.readString();
        hobby2 = in.readString();
        img_url3 = in.readString();
        img_url4 = in.readString();
        photo_url = in.readString();
        img_url2 = in.readString();
        // user_id travels last, so a profile whose id was set from its node key keeps that id on
        // the receiving screen.
        user_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(age);
        dest.writeString(name);
        dest.writeLong(scoins);
        dest.writeString(gender);
        dest.writeString(email);
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeString(description);
        dest.writeString(interest);
        dest.writeString(occupation);
        dest.writeString(hobby);
        dest.writeString(hobby2);
        dest.writeString(img_url3);
        dest.writeString(img_url4);
        dest.writeString(photo_url);
        dest.writeString(img_url2);
        dest.writeString(user_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name when it rebuilds a UserData from a Parcel; newArray
     * only sizes an empty array.
     */
    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    public long getAge() { return age; }
    public void setAge(long age) { this.age = age; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getScoins() { return scoins; }
    public void setScoins(long scoins) { this.scoins = scoins; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public boolean getVerified() { return verified; }
    public void setVerified(boolean verified) { this.verified = verified; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getInterest() { return interest; }
    public void setInterest(String interest) { this.interest = interest; }
    public String getOccupation() { return occupation; }
    public void setOccupation(String occupation) { this.occupation = occupation; }
    public String getHobby() { return hobby; }
    public void setHobby(String hobby) { this.hobby = hobby; }
    public String getHobby2() { return hobby2; }
    public void setHobby2(String hobby2) { this.hobby2 = hobby2; }
    public String getImg_url3() { return img_url3; }
    public void setImg_url3(String img_url3) { this.img_url3 = img_url3; }
    public String getImg_url4() { return img_url4; }
    public void setImg_url4(String img_url4) { this.img_url4 = img_url4; }
    public String getPhoto_url() { return photo_url; }
    public void setPhoto_url(String photo_url) { this.photo_url = photo_url; }
    public String getImg_url2() { return img_url2; }
    public void setImg_url2(String img_url2) { this.img_url2 = img_url2; }
    public String getUser_id() { return user_id; }
    public void setUser_id(String user_id) { this.user_id = user_id; }
}
