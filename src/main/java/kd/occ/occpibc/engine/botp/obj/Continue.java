package kd.occ.occpibc.engine.botp.obj;

/**
 * Flag that a conversion step turns off to stop the conversion; a new instance says go on.
 */
public class Continue {

    private boolean isContinue = true;

    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean aContinue) {
        isContinue = aContinue;
    }
}
