// Stand-in for the MiTV projector firmware's ProjectorInfo parcel: the projector's model and light-source hours.
package mitv.projector;

import android.os.Parcel;
import android.os.Parcelable;

public class ProjectorInfo implements Parcelable {
    public String model;
    public int lightHours;

    public ProjectorInfo(String model, int lightHours) {
        this.model = model;
        this.lightHours = lightHours;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(model);
        dest.writeInt(lightHours);
    }

    public static final Creator<ProjectorInfo> CREATOR = new Creator<ProjectorInfo>() {
        @Override
        public ProjectorInfo createFromParcel(Parcel in) {
            return new ProjectorInfo(in.readString(), in.readInt());
        }

        @Override
        public ProjectorInfo[] newArray(int size) {
            return new ProjectorInfo[size];
        }
    };
}
