/*
 * Represents one message from a server as four strings (id, type, text, date) and implements
 * Parcelable, so Android can pass it between components. writeToParcel writes the four strings in
 * a fixed order. The private Parcel constructor, reached through CREATOR, reads them back in that
 * same order. Both createFromParcel and that constructor write a debug log line.
 */
package ua.tormero.taxiclient.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class ServerMessage implements Parcelable {
    private String messageId;
    private String messageType;
    private String messageText;
    private String messageDate;

    /**
     * CREATOR is the public static field Android's Parcelable mechanism looks up to rebuild
     * instances. createFromParcel hands the parcel to the private constructor.
     */
    public static final Creator<ServerMessage> CREATOR = new Creator<ServerMessage>() {
        @Override
        public ServerMessage createFromParcel(Parcel in) {
            Log.d("ServerMessage","createFromParcel");
            return new ServerMessage(in);
        }

        @Override
        public ServerMessage[] newArray(int size) {
            // Returns an array of the requested size filled with nulls, which is what the
            // Parcelable contract expects.
            return new ServerMessage[size];
        }
    };

    /**
     * The no-argument constructor leaves all four fields null for the setters to fill.
     */
    public ServerMessage() {
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    @Override
    public String toString() {
        return "ServerMessage{" + "messageId='" + messageId + '\'' + "messageType='" + messageType + '\'' + "messageText='" + messageText + '\'' + "messageDate='" + messageDate + '\'' + '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes must match the reads in the Parcel constructor. Swapping two of them
        // would, for example, put the type into messageId on the receiving side.
        dest.writeString(messageId);
        dest.writeString(messageType);
        dest.writeString(messageText);
        dest.writeString(messageDate);
    }

    private ServerMessage(Parcel in) {
        Log.d("ServerMessage","ServerMessage(Parcel parcel)");
        // Reads in the same order that writeToParcel writes. A null written by writeString comes
        // back as null.
        messageId = in.readString();
        messageType = in.readString();
        messageText = in.readString();
        messageDate = in.readString();
    }

}
