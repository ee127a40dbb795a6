// Stand-in for the MiTV projector firmware's ProjectorUsageInfo parcel: one usage record: the input source and its minutes of use.
package mitv.projector;

import android.os.Parcel;
import android.os.Parcelable;

public class ProjectorUsageInfo implements Parcelable {
    public String source;
    public int minutes;

    public ProjectorUsageInfo(String source, int minutes) {
        this.source = source;
        this.minutes = minutes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeInt(minutes);
    }

    public static final Creator<ProjectorUsageInfo> CREATOR = new Creator<ProjectorUsageInfo>() {
        @Override
        public ProjectorUsageInfo createFromParcel(Parcel in) {
            return new ProjectorUsageInfo(in.readString(), in.readInt());
        }

        @Override
        public ProjectorUsageInfo[] newArray(int size) {
            return new ProjectorUsageInfo[size];
        }
    };
}
