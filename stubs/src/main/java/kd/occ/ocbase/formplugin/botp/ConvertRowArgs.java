// Stand-in for the host platform: arguments of a convert plugin's row hook.
package kd.occ.ocbase.formplugin.botp;

public class ConvertRowArgs {
}
