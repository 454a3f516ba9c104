/*
 * Serializable description of an expression variable: a dimension, a list of keys, a plugin name
 * and a default flag that starts as true.
 */
package kd.occ.occpibc.engine.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExpVariable implements Serializable {


    private static final long serialVersionUID = -7286035415983228058L;

    private boolean isDefault = true;

    private String dim;

    private List<String> keys;

    private String plugin;

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String getDim() {
        return dim;
    }

    public void setDim(String dim) {
        this.dim = dim;
    }

    /**
     * Creates an empty list on first access and keeps it in the field, so callers always get a
     * non-null list they can add to.
     */
    public List<String> getKeys() {
        if (keys == null){
            keys = new ArrayList<>(2);
        }
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    public String getPlugin() {
        return plugin;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }
}
