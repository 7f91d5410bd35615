package unnamed;

public abstract class ExtensionSchemas {

  public static final ExtensionSchema lite = new ExtensionSchema();
  // Stays null when the full runtime class cannot be loaded.
  public static final ExtensionSchema full;

  static {
    ExtensionSchema schema = null;
    try {
      Class<?> clazz = Class.forName("com.google.protobuf.ExtensionSchemaFull");
      schema = (ExtensionSchema) clazz.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
    }
    full = schema;
  }
}
