package app.monitor.task;

/**
 * The app in the foreground, as AppMonitorKernel last read it.
 */
public class TaskInfo {
    public String topPackageName;
    /**
     * AppMonitorKernel sets this equal to topPackageName.
     */
    public String basePackageName;
    public String topClassName;
}
