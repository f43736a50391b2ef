/*
 * Runs the audio cache as an Android service: it holds one AudioCacheStore, answers the store
 * interface by delegating to it, and hands long work to three other services started with
 * startService (downloading files, saving the cache, loading it). Their results come back as
 * broadcasts to the three receivers registered in onCreate, which update this object's package
 * fields and call the broadcast helpers here, so clients only listen for AudioCache actions.
 * requestLoad saves the current file before a different one is loaded. onDestroy unregisters the
 * receivers, saves the loaded file and drops the cache.
 */
package com.mivorio.dev137436.app238723;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {
    /**
     * Name of the file the cache now holds, set only by the loader receiver on a matched LOADED
     * reply. Empty means nothing was loaded, so requestLoad loads at once and onDestroy's save is
     * skipped.
     */
    String loadedFileName = "";

    /**
     * File names of the load and save jobs in flight, matched by the receivers against each
     * reply's FILENAME; empty when idle, and null until onCreate sets them.
     */
    String loadingFileName;
    String savingFileName;

    /**
     * Set when a job starts and cleared when its receiver handles the matching reply, or in
     * onDestroy.
     */
    boolean loading;
    boolean saving;

    /**
     * File asked for by requestLoad while another is loaded; the saver receiver loads it once the
     * current file's save ends, and starting its load clears it.
     */
    String pendingLoadFileName = "";

    /**
     * Typed as the interface, but startSave and the loader receiver treat it as an AudioCacheMap.
     * It is replaced wholesale by a loaded cache and set to null in onDestroy, which is why every
     * delegating method checks for null.
     */
    AudioCacheStore cache = new AudioCacheMap();

    /**
     * Kept here instead of being passed on, because the cache's own listener slot holds
     * ServiceCacheListener or LoaderCacheListener.
     */
    CacheListener listener;

    private final Handler handler = new Handler();

    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;

    /**
     * Android 13 (TIRAMISU) added the export flag, and apps targeting Android 14 or later must
     * pass it for non-system broadcasts; RECEIVER_NOT_EXPORTED keeps other apps from reaching
     * these receivers. Older releases only have the two-argument call.
     */
    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    /**
     * Starts the cache-saving service with the current cache parcelled into the intent. An empty
     * name, a null cache or a save already running for the same name is skipped, so saving a.dat
     * twice in a row starts one job. savingFileName is set before the service starts so the reply
     * can be matched; a save for a different name overwrites it, and the earlier job's reply is
     * then ignored.
     */
    private void startSave(String filename) {
        if (filename != null && filename.length() > 0) {
            if (cache != null && !filename.equals(savingFileName)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                intent.putExtra("com.mivorio.dev137436.app238723.extra.AUDIO_CACHE", (AudioCacheMap) cache);
                intent.putExtra("com.mivorio.dev137436.app238723.extra.FILENAME", filename);
                saving = true;
                savingFileName = filename;
                this.startService(intent);
            }
        }
    }
	
	@Override
	public final CacheItem getItem(String path) {
        // With no cache, an empty item is returned instead of null.
        CacheItem item = (cache != null) ? cache.getItem(path) : CacheItem.empty();
		return item;
	}
	
	@Override
	public final String getCachePath () {
		String result = (cache != null) ? cache.getCachePath() : "";
		return result;
	}
	
	@Override
	public final void setListener (CacheListener listener) {
        this.listener = listener;
	}
	
	@Override
	public final void setProgress (String path, int progress) {
		if (cache != null)
			cache.setProgress(path, progress);
	}
		
	@Override
	public final void setProgressStatus (String path, int progress, CacheState status) {
		if (cache != null)
			cache.setProgressStatus(path, progress, status);
	}
	
	@Override
	public final void setStatus(String path, CacheState status) {
		if (cache != null)
			cache.setStatus(path, status);
	}
	
	@Override
	public final void setLocalPath(String uri, String filePath) {
		if (cache != null)
			cache.setLocalPath(uri, filePath);
	}
	
	final void broadcastDownloaded(String source, String destinationPath, boolean autoPlay) {
		// Downloaded successfully!
		Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);   
        localIntent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", source);
        localIntent.putExtra("com.mivorio.dev137436.app238723.extra.TO_PATH", destinationPath);
        localIntent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", autoPlay);
        sendBroadcast(localIntent);
	}
	
	@Override
	public final void setCached(String uri, boolean value) {
		if (cache != null)
			cache.setCached(uri, value);
	}
	
	/**
	 * Returns true when the file is already present or a download job was started; false for a
	 * null cache, an empty URI or unwritable external storage.
	 */
	public final boolean startDownload(String uri, boolean overwrite, boolean autoPlay) {
		boolean result = false;
        if (cache != null) {
            if (uri != null && uri.length() > 0) {
                boolean inCache = false;
                // Check if not already in cache.
                if (!overwrite) {
                    if (cache.isCached(uri)) {
                        String path = cache.getCacheFilePath(uri);
                        File localFile = new File(path);
                        if (localFile.exists()) {
                            // A present file is reported READY and announced as already in cache,
                            // with its path and the caller's autoplay flag, and is not downloaded.
                            cache.setStatus(uri, CacheState.READY);
                            Intent localIntent = new Intent();
                            localIntent.setAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ALREADY_IN_CACHE");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            localIntent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", uri);
                            localIntent.putExtra("com.mivorio.dev137436.app238723.extra.TO_PATH", path);
                            localIntent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", autoPlay);
                            sendBroadcast(localIntent);
                            inCache = true;
                            result = true;
                        }
                    }
                }
                if (!inCache) {
                    // Download the file.
                    if (FileUtils.isExternalStorageWritable()) {
                        // QUEUED is set before the job starts; the downloader receiver later moves
                        // it to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
                        cache.setStatus(uri, CacheState.QUEUED);
                        // Make sure the directories exist.
                        new File(cache.getCachePath()).mkdirs();
                        // The generated path is stored on the entry first, and TO_PATH is then
                        // read back through getCacheFilePath.
                        String toPath = cache.generateFilePath(uri);
                        cache.setLocalPath(uri, toPath);
                        Intent intent = new Intent(this, FileDownloader.class);
                        intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", uri);
                        intent.putExtra("com.mivorio.dev137436.app238723.extra.TO_PATH", cache.getCacheFilePath(uri));
                        // The downloader is asked for audio content and told that text/html
                        // responses are unacceptable.
                        intent.putExtra("com.mivorio.dev137436.app238723.extra.ACCEPT_HEADER", "audio/*");
                        intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", autoPlay);
                        intent.putExtra("com.mivorio.dev137436.app238723.extra.OVERWRITE", false);
                        ArrayList<String> badTypes = new ArrayList<String>();
                        badTypes.add("text/html");
                        intent.putStringArrayListExtra("com.mivorio.dev137436.app238723.extra.UNACCEPTABLE_MIME_TYPES", badTypes);
                        this.startService(intent);
                        result = true;
                    }
                }
            }
        }
		return result;
	}

	/**
	 * Each bind gets a new LocalBinder wrapping this service.
	 */
	@Override
    public IBinder onBind(Intent intent) {
        // Binding to the service.
        return new LocalBinder(this);
    }
    
    @Override
    public void onCreate() {
    	// A null cache or AudioCacheMap.EMPTY is replaced by a new map before the listener is
    	// attached, so the listener never goes on EMPTY.
    	if (cache == null || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap();
        cache.setListener(new ServiceCacheListener(this));
    	// Create a FileDownloaderReceiver to take action
        // when file has downloaded.
    	if (downloaderReceiver == null) {
            // Each receiver is created and registered only while its field is null, and onDestroy
            // sets the fields back to null after unregistering.
            IntentFilter mStatusIntentFilter = new IntentFilter("com.mivorio.dev137436.app238723.FileDownloader.broadcast.DOWNLOADED");
            mStatusIntentFilter.addAction("com.mivorio.dev137436.app238723.FileDownloader.broadcast.DOWNLOADING");
            mStatusIntentFilter.addAction("com.mivorio.dev137436.app238723.FileDownloader.broadcast.CANCELLED");
            mStatusIntentFilter.addAction("com.mivorio.dev137436.app238723.FileDownloader.broadcast.ERROR");
            mStatusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) 
            	registerLocalReceiver(downloaderReceiver, mStatusIntentFilter);
    	}
    	// Create a AudioCacheSaverReceiver to take action
        // when file has been saved.
    	if (saverReceiver == null) {
            IntentFilter mStatusIntentFilter = new IntentFilter("com.mivorio.dev137436.app238723.AudioCacheSaver.broadcast.SAVED");
            mStatusIntentFilter.addAction("com.mivorio.dev137436.app238723.AudioCacheSaver.broadcast.CANCELLED");
            mStatusIntentFilter.addAction("com.mivorio.dev137436.app238723.AudioCacheSaver.broadcast.ERROR");
            mStatusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerLocalReceiver(saverReceiver, mStatusIntentFilter);
                // Registering resets the job state to idle, so no earlier reply can match an empty
                // file name.
                saving = false;
                savingFileName = "";
            }
    	}
        // Create a AudioCacheLoaderReceiver to take action
        // when file has been loaded.
        if (loaderReceiver == null) {
            IntentFilter mStatusIntentFilter = new IntentFilter("com.mivorio.dev137436.app238723.AudioCacheLoader.broadcast.LOADED");
            mStatusIntentFilter.addAction("com.mivorio.dev137436.app238723.AudioCacheLoader.broadcast.CANCELLED");
            mStatusIntentFilter.addAction("com.mivorio.dev137436.app238723.AudioCacheLoader.broadcast.ERROR");
            mStatusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerLocalReceiver(loaderReceiver, mStatusIntentFilter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // Returning true asks the system to call onRebind when new clients bind after all have
        // unbound.
        return true;
    }

    @Override
    public void onDestroy() {
    	// Receivers go first and their job state is cleared; with savingFileName now empty, the
    	// final save below cannot be skipped as a duplicate, though its reply is no longer
    	// received.
    	if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        // The cache is parcelled into the save intent before it is dropped below; nothing is saved
        // if no file was loaded.
        startSave(loadedFileName);
    	if (cache != null) 
            cache.setListener((CacheListener)null);
        cache = null;
    }

    /**
     * Dispatches on the intent's action; START and SET_ITEM do nothing beyond the service having
     * been started.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (!action.equals("com.mivorio.dev137436.app238723.AudioCache.action.START")) {
        	if (action.equals("com.mivorio.dev137436.app238723.AudioCache.action.SAVE_CACHE")) {
                // Without a FILENAME extra the default cache file name is used, for saving and
                // loading alike.
                String filename = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.FILENAME");
                if (filename == null || filename.length() == 0)
                    filename = "com.mivorio.dev137436.app238723_cache.dat";
                startSave(filename);
        	} else {
        		if (action.equals("com.mivorio.dev137436.app238723.AudioCache.action.LOAD_CACHE")) {
                    String filename = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.FILENAME");
                    if (filename == null || filename.length() == 0)
                        filename = "com.mivorio.dev137436.app238723_cache.dat";
                    // Calls loadCache directly, so unlike requestLoad it does not save the current
                    // file first.
                    loadCache(filename);
        		} else {
        			if (action.equals("com.mivorio.dev137436.app238723.AudioCache.action.SET_ITEM")) {
        				
        			} else {
        				if (action.equals("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD")) {
                            String uri = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.FROM_URI");
                            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev137436.app238723.extra.OVERWRITE", false);
                            boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", false);
        					// The result is dropped; outcomes reach clients only through
        					// broadcasts.
        					startDownload(uri, overwrite, autoPlay);
        				} else {
        					if (action.equals("com.mivorio.dev137436.app238723.AudioCache.action.DELETE")) {
                                String uri = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.FROM_URI");
        						deleteItem(uri);
        					}
        				}
        			}
        		}
        	}
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it unless start
        // intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * With nothing loaded, the file loads at once. With another file loaded, the name is parked in
     * pendingLoadFileName and the current file is saved; the saver receiver starts the load when
     * that save ends. Asking for the loaded file only clears any pending request. If a save of the
     * current file is already running, startSave skips, and that save's reply still triggers the
     * pending load.
     */
    public final void requestLoad(String filename) {
        if (filename != null && filename.length() > 0) {
            if (loadedFileName == null || loadedFileName.length() == 0)
                loadCache(filename);
        else {
                if (!filename.equals(loadedFileName)) {
                    pendingLoadFileName = filename;
                    startSave(loadedFileName);
                } else
                    pendingLoadFileName = "";
            }
        }
    }

    /**
     * Skips a file already loading and a null cache; loading state is set before the service
     * starts so the loader receiver can match the reply. There is no check against loadedFileName,
     * so a direct call reloads a loaded file.
     */
    final void loadCache (String filePath) {
        if (filePath != null && filePath.length() > 0) {
            if (cache != null && !filePath.equals(loadingFileName)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.mivorio.dev137436.app238723.extra.FILENAME", filePath);
                loading = true;
                loadingFileName = filePath;
                this.startService(intent);
                if (filePath.equals(pendingLoadFileName))
                    pendingLoadFileName = "";
            }
        }
    }

    // Cancel a download that is underway.
    public final void cancelDownload(String uri) {
        // Only an entry in DOWNLOADING state sends CANCEL to the downloader; QUEUED and every
        // other status are left alone, and the entry's status changes only if the downloader then
        // replies CANCELLED.
        if (cache != null && uri != null && uri.length() > 0) {
            CacheState status = cache.getStatus(uri);
            if (status != CacheState.QUEUED) {
                if (status == CacheState.DOWNLOADING) {
                    Intent localIntent = new Intent("com.mivorio.dev137436.app238723.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                    localIntent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", uri);
                    this.startService(localIntent);
                }
            }
        }
    }

    // Delete an item from the cache.
    public final boolean deleteItem(String uri) {
        // Returns true whenever the entry is flagged cached and storage is writable, even if no
        // file was removed or removal has not finished.
        boolean result = false;
        if (cache != null && uri != null && uri.length() > 0 && FileUtils.isExternalStorageWritable()) {
            if (cache.isCached(uri)) {
                result = true;
                String localPath = cache.getCacheFilePath(uri);
                if (localPath != null && localPath.length() > 0) {
                    File file = new File(localPath);
                    // An existing file is handed to DeleteFileTask, with DeleteResultCallback
                    // given the service, URI and path for what follows.
                    if (file.exists())
                        new DeleteFileTask(new DeleteResultCallback(this, uri, localPath)).execute(localPath);
                    else {
                        // A file already gone counts as deleted at once: the cached flag is
                        // cleared and the entry is made READY.
                        cache.setCached(uri, false);
                        cache.setStatus(uri, CacheState.READY);
                    }
                }
            }
        }
        return result;
    }

    /**
     * The second argument is sent in the TO_PATH extra.
     */
    final void broadcastDeleted (String uri, String jsonMap) {
		// File deleted successfully!
		Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DELETED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);   
        localIntent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", uri);
        localIntent.putExtra("com.mivorio.dev137436.app238723.extra.TO_PATH", jsonMap);
        sendBroadcast(localIntent);
	}
    
    /**
     * The status travels as the enum constant's name, so a client can turn it back with
     * CacheState.valueOf.
     */
    final void broadcastStatusChange (String file, CacheState status) {
		// Status changed. File and status name sent.
		Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.STATUS_CHANGE");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev137436.app238723.extra.STATUS", status.name());
        localIntent.putExtra("com.mivorio.dev137436.app238723.extra.FILE", file);
        sendBroadcast(localIntent);
	}
	
	/**
	 * All three error broadcasts share one action: this one adds ERROR_MESSAGE, broadcastError
	 * sends an empty FILE, and broadcastFileError sends only FILE.
	 */
	final void broadcastErrorMessage (String file, String errorMsg) {
		Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);   
        localIntent.putExtra("com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE", errorMsg);
        localIntent.putExtra("com.mivorio.dev137436.app238723.extra.FILE", file);
        sendBroadcast(localIntent);
	}
	
	final void broadcastError () {
		Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);   
        localIntent.putExtra("com.mivorio.dev137436.app238723.extra.FILE", "");
        sendBroadcast(localIntent);
	}
	
	final void broadcastFileError (String file) {
		Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);   
        localIntent.putExtra("com.mivorio.dev137436.app238723.extra.FILE", file);
        sendBroadcast(localIntent);
	}
	
	final void broadcastDownloading (String source, String destinationPath) {
		// Downloading in progress. From URI and destination path sent, progress ignored for now.
		Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADING");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", source);
        localIntent.putExtra("com.mivorio.dev137436.app238723.extra.TO_PATH", destinationPath);
        sendBroadcast(localIntent);
	}
	
	/**
	 * Called by both the loader and saver receivers, so a client can tell a cancelled load from a
	 * cancelled save only by the file name.
	 */
	final void broadcastCancelled (String file) {
		Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.CANCELLED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);   
        localIntent.putExtra("com.mivorio.dev137436.app238723.extra.FILENAME", file);
        sendBroadcast(localIntent);
    }

    /**
     * Sent after the loader receiver has swapped in the new cache and set loadedFileName.
     */
    final void broadcastLoaded (String file) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.LOADED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev137436.app238723.extra.FILENAME", file);
        sendBroadcast(localIntent);
    }

    /**
     * Sent before the saver receiver clears the save state and starts any pending load.
     */
    final void broadcastSaved (String file) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.SAVED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev137436.app238723.extra.FILENAME", file);
        sendBroadcast(localIntent);
    }

    // Returns true if the cache has an entry for the URI.
	@Override
	public final boolean containsItem(String uri) {
		// Like the other delegating getters below, this returns a neutral value (false, NONE or an
		// empty string) when the cache is null, as after onDestroy.
		boolean result = false;
		if (cache != null)
			result = cache.containsItem(uri);
		return result;
	}

    // Returns true if already cached.
    @Override
    public final boolean isCached(String uri) {
        boolean result = false;
        if (cache != null)
            result = cache.isCached(uri);
        return result;
    }
    
    @Override
    public final CacheState getStatus(String uri) {
        CacheState result = CacheState.NONE;
        if (cache != null)
            result = cache.getStatus(uri);
        return result;
    }

    @Override
	public final String getCacheFilePath(String uri) {
		String result = "";
		if (cache != null)
			result = cache.getCacheFilePath(uri);
		return result;
	}
	
	@Override	// Get a file name that can be used save a particular URI file locally.
	public final String getFileName(String uri) {
		String result = "";
		if (cache != null)
			result = cache.getFileName(uri);
		return result;
	}
	
	@Override	// Generate a file name to be a accessed/saved in the cache directory.
	public final String generateFilePath(String uri) {
		String result = "";
		if (cache != null)
			result = cache.generateFilePath(uri);
		return result;
	}
}
