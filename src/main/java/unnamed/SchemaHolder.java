/*
 * Holds two SchemaBase instances built once when the class loads: fullSchema is created by
 * reflection from a named class, and liteSchema is a plain SchemaBase.
 */
package unnamed;

public abstract class SchemaHolder {
    public static final SchemaBase fullSchema;
    public static final SchemaBase liteSchema;

    static {
        // Null when the full protobuf runtime is not available
        SchemaBase schema = null;
        try {
            schema = (SchemaBase) Class.forName("com.google.protobuf.NewInstanceSchemaFull").getDeclaredConstructor().newInstance();
        } catch (Exception e) {
        }
        // Every exception from lookup or construction is swallowed, so a failing constructor also
        // leaves this null.
        fullSchema = schema;
        liteSchema = new SchemaBase();
    }
}
