/*
 * Carries a conversation's participants, a typing flag and its message list, and flattens them
 * into a Parcel so a whole chat, messages included, can ride in an Intent. The Parcel constructor
 * and writeToParcel must handle the same fields in the same order, since a Parcel stores no field
 * names.
 */
package syrador.own.my.tjtfap.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A conversation between a sender and a receiver, stored under chat/<key> with its messages;
 * travels between screens as an Intent extra.
 */
public class Chat implements Parcelable {

    private String key;
    private String sender_id;
    private String sender_name;
    private String receiver_id;
    private String receiver_name;
    private boolean texting;
    private ArrayList<Message> messages;

    public Chat() {
    }

    protected Chat(Parcel in) {
        key = in.readString();
        sender_id = in.readString();
        sender_name = in.readString();
        receiver_id = in.readString();
        receiver_name = in.readString();
        // A boolean goes over as a single byte: 1 for true, 0 for false, and any nonzero byte
        // reads back as true.
        texting = in.readByte() != 0;
        // Each message is rebuilt through Message.CREATOR, so Message's own read and write order
        // must match as well; a null list written here reads back as null.
        messages = in.createTypedArrayList(Message.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(sender_id);
        dest.writeString(sender_name);
        dest.writeString(receiver_id);
        dest.writeString(receiver_name);
        dest.writeByte((byte) (texting ? 1 : 0));
        dest.writeTypedList(messages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild Chat objects from a Parcel.
     */
    public static final Creator<Chat> CREATOR = new Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel in) {
            return new Chat(in);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getSender_id() { return sender_id; }
    public void setSender_id(String sender_id) { this.sender_id = sender_id; }
    public String getSender_name() { return sender_name; }
    public void setSender_name(String sender_name) { this.sender_name = sender_name; }
    public String getReceiver_id() { return receiver_id; }
    public void setReceiver_id(String receiver_id) { this.receiver_id = receiver_id; }
    public String getReceiver_name() { return receiver_name; }
    public void setReceiver_name(String receiver_name) { this.receiver_name = receiver_name; }
    public boolean getTexting() { return texting; }
    public void setTexting(boolean texting) { this.texting = texting; }
    public ArrayList<Message> getMessages() { return messages; }
    public void setMessages(ArrayList<Message> messages) { this.messages = messages; }
}
