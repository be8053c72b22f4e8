/*
 * Holds one node of a menu tree (name, id, flags for service, shortcut and basket saving, a
 * priority and child nodes) and lets it cross Android component boundaries as a Parcelable.
 * writeToParcel flattens the fields in a fixed order. The private Parcel constructor, reached
 * through CREATOR, reads them back in that same order and rebuilds child nodes through readList
 * with this class's loader.
 */
package org.dratevel.mbs.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Bean for menu trees
 */
public class ServiceVisualTree
		implements Parcelable {
    /**
     * Android finds this public static field by its name to rebuild instances. createFromParcel
     * hands the parcel to the private constructor.
     */
    public static final Parcelable.Creator<ServiceVisualTree> CREATOR = new Parcelable.Creator<ServiceVisualTree>() {
        @Override
        public ServiceVisualTree createFromParcel(Parcel source) {
            return new ServiceVisualTree(source);
        }

        @Override
        public ServiceVisualTree[] newArray(int size) {
            return new ServiceVisualTree[size];
        }

    };

    private String name;
	private long treeId;
	private boolean isService;
	private boolean operationShortcut;
	private List<ServiceVisualTree> subItems;
    private int priority;

    
    
	public boolean isCanSaveInBasket() {
        return canSaveInBasket;
    }

    public void setCanSaveInBasket(boolean canSaveInBasket) {
        this.canSaveInBasket = canSaveInBasket;
    }

    public static Parcelable.Creator<ServiceVisualTree> getCREATOR() {
        return CREATOR;
    }

    // True if can be saved in basket
	private boolean canSaveInBasket;

    public ServiceVisualTree() {
    }
	
	public void setIsService(boolean isService) {
		this.isService = isService;
	}

	public boolean isOperationShortcut() {
		return operationShortcut;
	}

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setOperationShortcut(boolean operationShortcut) {
		this.operationShortcut = operationShortcut;
	}

	public long getTreeId() {
		return treeId;
	}

	public void setTreeId(long treeId) {
		this.treeId = treeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isService() {
		return isService;
	}

	public void setService(boolean isService) {
		this.isService = isService;
	}

	public List<ServiceVisualTree> getSubItems() {
		return subItems;
	}

	public void setSubItems(List<ServiceVisualTree> subItems) {
		this.subItems = subItems;
	}

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as read in ServiceVisualTree(Parcel)
        dest.writeLong(treeId);
        dest.writeString(name);
        // Each boolean is written as one byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (isService ? 1 : 0));
        dest.writeByte((byte) (operationShortcut ? 1 : 0));
        dest.writeByte((byte) (canSaveInBasket ? 1 : 0));
        dest.writeInt(priority);
        // Children go last. Each child writes its own fields the same way, so the whole subtree is
        // flattened node by node.
        dest.writeList(subItems);
    }

    private ServiceVisualTree(Parcel in) {
        try {
            treeId = in.readLong();
            name = in.readString();
            isService = (in.readByte() == 0) ? false : true;
            operationShortcut = (in.readByte() == 0) ? false : true;
            canSaveInBasket = (in.readByte() == 0) ? false : true;
            // subItems starts null in a new instance, so an empty list is made here; readList adds
            // into an existing list.
            if (subItems == null) subItems = new ArrayList<ServiceVisualTree>();
            // priority is read after the three flag bytes and before the list, matching the write
            // order. Changing the order on only one side would misalign every field that follows.
            priority = in.readInt();
            in.readList(subItems, ServiceVisualTree.class.getClassLoader());
        } catch(Exception ex) {

        }
    }

}
