// Stand-in for the spine runtime's skeleton: keeps the skin and the slot attachments set on it.
package rs.lib.mp.spine;

import java.util.HashMap;
import java.util.Map;

public class Skeleton {
    private String skin;
    private final Map<String, String> attachments = new HashMap<>();

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    /** Back to the setup pose: the slots drop the attachments set on them. */
    public void setToSetupPose() {
        // Spine restores each slot's setup-pose attachment, which may be non-null; here every slot
        // reads null.
        attachments.clear();
    }

    public void setAttachment(String slot, String attachment) {
        attachments.put(slot, attachment);
    }

    public String getAttachment(String slot) {
        return attachments.get(slot);
    }
}
