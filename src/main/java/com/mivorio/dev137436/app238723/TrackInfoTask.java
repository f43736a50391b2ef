package com.mivorio.dev137436.app238723;

import android.os.AsyncTask;

/**
 * The base type of the running track-info task (tags of an asset or a file, or a stream's status),
 * which a screen keeps so that it can cancel it. A cancelled task never reports: AsyncTask then
 * calls onCancelled instead of onPostExecute.
 */
abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
