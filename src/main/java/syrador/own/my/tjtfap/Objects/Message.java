/*
 * Holds one chat message's sender, text, time and two flags, and parcels them so messages can
 * travel inside a parcelled Chat. Fields are written and read in one fixed order, key first and
 * the two flags last, and both sides must change together.
 */
package syrador.own.my.tjtfap.Objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message of a chat, stored under chat/<chat key>/messages/<key>; the key comes from the
 * node name.
 */
public class Message implements Parcelable {

    private String key;
    private String sender_id;
    private String text;
    private String time;
    private boolean read;
    private boolean send;

    public Message() {
    }

    protected Message(Parcel in) {
        key = in.readString();
        sender_id = in.readString();
        text = in.readString();
        time = in.readString();
        // Each flag is one byte, written as 1 or 0; read comes before send in both directions, so
        // swapping one side alone would exchange the two flags.
        read = in.readByte() != 0;
        send = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(sender_id);
        dest.writeString(text);
        dest.writeString(time);
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeByte((byte) (send ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getSender_id() { return sender_id; }
    public void setSender_id(String sender_id) { this.sender_id = sender_id; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    /**
     * NewMessageNotification posts nothing when the chat's last message reports true here.
     */
    public boolean getRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
    public boolean getSend() { return send; }
    public void setSend(boolean send) { this.send = send; }
}
