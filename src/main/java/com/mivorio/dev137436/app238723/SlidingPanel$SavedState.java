package com.mivorio.dev137436.app238723;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saves a single int across view state restore; the read order in the constructor must match
 * writeToParcel.
 */
class SlidingPanel$SavedState extends View.BaseSavedState {
	int savedValue;

	private SlidingPanel$SavedState(Parcel in) {
		super(in);
		savedValue = in.readInt();

	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(savedValue);
	}

	//required field that makes Parcelables from a Parcel
	public static final Parcelable.Creator CREATOR = new SavedStateCreator();
}
