// Stand-in for the host platform: arguments of a convert plugin's hook; a plugin may cancel the save.
package kd.occ.ocbase.formplugin.botp;

public class ConvertArgs {

    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
