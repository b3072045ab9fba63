/*
 * Adapts overridable compat-style hooks onto a platform AccessibilityNodeProvider chosen by SDK
 * level. The default constructor builds an inner provider that holds a back-reference to this
 * object. That provider forwards each framework call (node creation, text search, actions and,
 * from API 19, focus lookup) to createNode, findByText, performAction2 and findFocus2, and unwraps
 * the compat results into framework objects. Subclasses override those hooks; the base versions
 * return null or false. Below API 16 no provider is built.
 */
package accessibility;

import android.os.Build;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.ArrayList;
import java.util.List;

public class NodeProvider {
    private final Object provider;

    public NodeProvider() {
        // API 19 is tested first because NodeProviderApi19 extends the API 16 class and adds
        // findFocus on top of it.
        if (Build.VERSION.SDK_INT >= 19) {
            this.provider = new NodeProviderApi19(this);
        } else if (Build.VERSION.SDK_INT >= 16) {
            this.provider = new NodeProviderApi16(this);
        } else {
            // getProvider then returns null, so callers must cope with a missing provider.
            this.provider = null;
        }
    }

    /**
     * Stores the given object directly instead of creating one of the inner providers.
     */
    public NodeProvider(Object accessibilityProvider) {
        this.provider = accessibilityProvider;
    }

    static class NodeProviderApi16 extends AccessibilityNodeProvider {
        final NodeProvider owner;

        NodeProviderApi16(NodeProvider owner) {
            this.owner = owner;
        }

        @Override
        public AccessibilityNodeInfo createAccessibilityNodeInfo(int id) {
            AccessibilityNodeInfoCompat info;
            info = owner.createNode(id);

            // A null from createNode is passed on as null rather than unwrapped.
            if (info == null) {
                return null;
            }

            return info.unwrap();
        }

        @Override
        public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int id) {
            List<AccessibilityNodeInfoCompat> records;
            records = owner.findByText(text, id);

            if (records == null) {
                return null;
            }

            // Builds a new list of framework nodes, one per compat record, in the same order.
            List<AccessibilityNodeInfo> result = new ArrayList<>();

            int n = records.size();
            for (int i = 0; i < n; ++i) {
                result.add(records.get(i).unwrap());
            }

            return result;
        }

        @Override
        public boolean performAction(int id, int action, Bundle args) {
            return owner.performAction2(id, action, args);
        }
    }

    static class NodeProviderApi19 extends NodeProviderApi16 {
        NodeProviderApi19(NodeProvider owner) {
            super(owner);
        }

        @Override
        public AccessibilityNodeInfo findFocus(int focus) {
            AccessibilityNodeInfoCompat compat = owner.findFocus2(focus);

            if (compat == null) {
                return null;
            }

            return compat.unwrap();
        }
    }

    public Object getProvider() {
        return provider;
    }

    public AccessibilityNodeInfoCompat createNode(int id) {
        return null;
    }

    public List<AccessibilityNodeInfoCompat> findByText(String text, int id) {
        return null;
    }

    public AccessibilityNodeInfoCompat findFocus2(int focus) {
        return null;
    }

    public boolean performAction2(int id, int action, Bundle args) {
        return false;
    }
}
