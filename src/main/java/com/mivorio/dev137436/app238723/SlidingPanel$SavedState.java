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

	/**
	 * Makes SavedStates from a Parcel, reading in the order writeToParcel wrote.
	 */
	static final class SavedStateCreator implements Parcelable.Creator<SlidingPanel$SavedState> {
		@Override
		public SlidingPanel$SavedState createFromParcel(final Parcel in) {
			return new SlidingPanel$SavedState(in);
		}

		@Override
		public SlidingPanel$SavedState[] newArray(final int size) {
			return new SlidingPanel$SavedState[size];
		}
	}
}
