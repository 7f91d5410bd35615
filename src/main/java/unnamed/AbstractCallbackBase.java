package unnamed;

public abstract class AbstractCallbackBase implements Flow {
}
