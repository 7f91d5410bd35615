/*
 * Stores seven interpolation inputs in one reused ResolveParams object and hands it to resolve,
 * which subclasses override; the base version just returns the fallback, null for the no-argument
 * constructor.
 */
package unnamed;

/**
 * 参数解析器
 */
public class ParamResolver {
    /**
     * Overwritten on every bindAndResolve call and passed by reference, so anything that keeps it
     * sees later values.
     */
    public final ResolveParams params = new ResolveParams();
    public final ParamValue fallback;

    /**
     * 创建一个无回退值的参数解析器
     */
    public ParamResolver() {
        this.fallback = null;
    }

    /** 创建带回退值的参数解析器 */
    public ParamResolver(ParamValue fallback) {
        this.fallback = fallback;
    }

    /** 主解析方法，默认返回回退值 */
    public Object resolve(ResolveParams ctx) {
        return fallback;
    }

    /** 绑定七个参数并立即解析 */
    public final Object bindAndResolve(float startPosition, float endPosition, Object startValue, Object endValue, float linearProgress, float interpolatedProgress, float overallProgress) {
        params.startPosition = startPosition;
        params.endPosition = endPosition;
        params.startValue = startValue;
        params.endValue = endValue;
        params.linearProgress = linearProgress;
        params.interpolatedProgress = interpolatedProgress;
        params.overallProgress = overallProgress;
        return resolve(params);
    }
}
