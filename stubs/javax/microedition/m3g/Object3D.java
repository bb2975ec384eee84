// Stand-in for JSR-184 (javax.microedition.m3g): keeps the scene graph and the numbers,
// but draws no 3D.
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D implements Cloneable {

    int userID;
    /** AnimationControllers attached to this object (by the Loader). */
    Vector controllers = new Vector();

    Object3D() {
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getUserID() {
        return userID;
    }

    /** Searches this object, then its animation controllers, then (in Group) its children. */
    public Object3D find(int userID) {
        // Searches controllers only, while JSR-184 searches every object this one references.
        if (this.userID == userID) {
            return this;
        }
        for (int i = 0; i < controllers.size(); i++) {
            Object3D found = ((Object3D) controllers.elementAt(i)).find(userID);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Returns 40 ms while this object or anything under it holds an AnimationController. */
    public final int animate(int worldTime) {
        // Ignores worldTime and animates nothing, unlike JSR-184.
        return isAnimated() ? 40 : Integer.MAX_VALUE;
    }

    boolean isAnimated() {
        return controllers.size() > 0;
    }

    /** A copy that shares referenced objects (images, controllers) and has no parent. */
    public final Object3D duplicate() {
        Object3D copy;
        try {
            copy = (Object3D) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e.toString());
        }
        copy.controllers = new Vector();
        for (int i = 0; i < controllers.size(); i++) {
            copy.controllers.addElement(controllers.elementAt(i));
        }
        copy.copied();
        return copy;
    }

    /** Called on a fresh duplicate to unshare its own state. */
    void copied() {
    }
}
