package controls;

/** The frame-time monitor shown over the HUD in debug runs. */
public class NanoMonitor extends Container {
}
