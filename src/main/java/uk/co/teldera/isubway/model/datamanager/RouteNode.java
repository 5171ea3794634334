/*
 * Lets a route node travel in an Android Parcel: writeToParcel writes four fields, and the private
 * constructor reached through CREATOR reads them back in the same order.
 */
package uk.co.teldera.isubway.model.datamanager;

import android.os.Parcel;
import android.os.Parcelable;

public class RouteNode extends RouteNodeBase implements Parcelable{

	public RouteNode(short nodeIndex) {
		super(nodeIndex);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int i) {

		out.writeInt(this.nodeIndex);
		out.writeInt(this.cost);
		// Recurses through the whole back chain; prevRouteNode must be null or a RouteNode, or the
		// cast throws.
		out.writeParcelable((RouteNode) this.prevRouteNode, 1);
		out.writeInt(this.prevLinkIndex);

	}

	public static final Parcelable.Creator<RouteNode> CREATOR = new Parcelable.Creator<RouteNode>() {
		@Override
		public RouteNode createFromParcel(Parcel in) {
			return new RouteNode(in);
		}

		@Override
		public RouteNode[] newArray(int size) {
			return new RouteNode[size];
		}
	};

	private RouteNode(Parcel in) {
		// Shorts were written as ints and are narrowed back here.
		super((short)in.readInt());
		this.cost = in.readInt();
		this.prevRouteNode = in.readParcelable(RouteNode.class.getClassLoader());
		this.prevLinkIndex =(short) in.readInt();
	}

}
