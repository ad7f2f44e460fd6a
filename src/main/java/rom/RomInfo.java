/*
 * Holds a ROM name and version, tagged with a type fixed at construction.
 */
package rom;

public final class RomInfo {
    public String name;
    public String version;
    public final int type;

    public RomInfo(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Only type 0 prints the name and version. Any other type falls back to Object's
        // class-and-hash text.
        switch (type) {
            case 0:
                return "RomInfo{name=" + name + ", version=" + version + '}';

            default:
                return super.toString();

        }
    }
}
