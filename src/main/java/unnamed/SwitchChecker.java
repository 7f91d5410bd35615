/*
 * Declares yes-or-no checks asked by task type, one also with a config key, and by log or service
 * type.
 */
package unnamed;

/**
 * 任务开关检查类
 */
public interface SwitchChecker {

    boolean isAllowed(String taskType);

    boolean isAllowedFor(String taskType, String configKey);

    boolean isBlocked(String taskType);

    boolean isEnabled(String taskType);

    boolean getLogTypeSwitch(String type);

    boolean getServiceSwitch(String type);
}
