// Stand-in for the TV platform's mitv.os.Build: this machine is a TV, not a set-top box.
package mitv.os;

public class Build {
    public static boolean isBoxProduct() {
        return false;
    }
}
