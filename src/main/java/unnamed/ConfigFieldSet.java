/*
 * Groups five public section fields, all null until assigned, with two path constants built once
 * at class load: a single-segment "ef" path and a two-segment "nm", "v" path.
 */
package unnamed;

public final class ConfigFieldSet {
    public static final FieldPath EF_NAME;
    public static final FieldPath NM_V_NAME;

    public FieldSection body;
    public ListSourceCreator header;
    public FieldSection extras;
    public FieldSection footer;
    public FieldSection trailer;

    static {
        EF_NAME = FieldPath.of("ef");
        FieldPath path = FieldPath.of("nm", "v");
        NM_V_NAME = path;
    }
}
