// Stand-in for JSR-184 (javax.microedition.m3g): keeps the scene graph and the numbers,
// but draws no 3D.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

    Vector children = new Vector();

    public Group() {
    }

    public void addChild(Node child) {
        if (child == null) {
            throw new NullPointerException("child is null");
        }
        if (child instanceof World) {
            throw new IllegalArgumentException("a World cannot be a child");
        }
        if (child.parent != null) {
            throw new IllegalArgumentException("child already has a parent");
        }
        for (Node n = this; n != null; n = n.parent) {
            if (n == child) {
                throw new IllegalArgumentException("child is this group or one of its ancestors");
            }
        }
        children.addElement(child);
        child.parent = this;
    }

    /** Ignored when child is null or not a child of this group. */
    public void removeChild(Node child) {
        if (child != null && child.parent == this) {
            children.removeElement(child);
            child.parent = null;
        }
    }

    public Node getChild(int index) {
        if (index < 0 || index >= children.size()) {
            throw new IndexOutOfBoundsException("no child " + index);
        }
        return (Node) children.elementAt(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public Object3D find(int userID) {
        Object3D found = super.find(userID);
        for (int i = 0; found == null && i < children.size(); i++) {
            found = ((Node) children.elementAt(i)).find(userID);
        }
        return found;
    }

    boolean isAnimated() {
        if (super.isAnimated()) {
            return true;
        }
        for (int i = 0; i < children.size(); i++) {
            if (((Node) children.elementAt(i)).isAnimated()) {
                return true;
            }
        }
        return false;
    }

    void copied() {
        super.copied();
        Vector old = children;
        children = new Vector();
        for (int i = 0; i < old.size(); i++) {
            Node child = (Node) ((Node) old.elementAt(i)).duplicate();
            child.parent = this;
            children.addElement(child);
        }
    }
}
