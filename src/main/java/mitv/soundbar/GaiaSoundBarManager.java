/*
 * Declares the abstract command set for a sound bar, filled in by an implementation class that is
 * loaded by name at run time. Callers get an instance through getInstance, which constructs that
 * class by reflection and calls init with the Android context and a GaiaCommandCallBack before
 * returning it. Apart from isConnected and isSubWooferConnected, the command methods return void,
 * and the callback interface declares a matching result method for them, such as onGetVolume for
 * getVolume. Every command method may throw SoundBarServiceBindException.
 */
package mitv.soundbar;

import android.content.Context;
import android.util.Log;

/**
 *@deprecated
 */
@Deprecated
public abstract class GaiaSoundBarManager {
    /**
     * Tag for the warnings getInstance logs when loading the implementation fails.
     */
    protected static final String TAG = "MiTv-Intf-GaiaSoundBarManager";
    /**
     * Command codes are plain ints; the two decimal values here equal 0x201 and 0x304 in hex.
     */
    public static final int COMMAND_CHANGE_VOLUME = 513;
    public static final int COMMAND_GET_APPLICATION_VERSION = 772;
    
    
    /**
     * 34820 is 0x8804 in hex, outside the 0x804 to 0x815 run used by the codes that follow.
     */
    public static final int COMMAND_GET_AVAIL_SOURCE = 34820;
    public static final int COMMAND_GET_CURRENT_VOLUME = 0x806;
    public static final int COMMAND_GET_MAX_VOLUME = 0x807;
    public static final int COMMAND_SET_VOLUME = 0x808;
    public static final int COMMAND_SET_SOURCE = 0x805;
    public static final int COMMAND_GET_SOURCE = 0x804;
    public static final int COMMAND_GET_WOOFER = 0x809;
    /**
     * Alias of COMMAND_GET_WOOFER, so both names carry 0x809 and cannot be told apart by value.
     */
    public static final int COMMAND_GET_SUBWOOFER = COMMAND_GET_WOOFER;
    public static final int COMMAND_GET_SAFETY_MOD = 0x80A;
    public static final int COMMAND_SET_SAFETY_MOD = 0x80B;
    public static final int COMMAND_GET_VOLUME_NO_OF_STEP = 0x80C;
    public static final int COMMAND_GET_WOOFER_VOLUME = 0x80D;
    public static final int COMMAND_SET_WOOFER_VOLUME = 0x80E;
    public static final int COMMAND_SET_MASTER_RESET = 0x80F;
    public static final int COMMAND_SET_MUTE_TONESVOLUME = 0x810;
    public static final int COMMAND_GET_MUTE_TONESVOLUME = 0x811;
    public static final int COMMAND_SET_SOURCE_PRIORITY = 0x812;
    public static final int COMMAND_GET_SOURCE_PRIORITY = 0x813;
    /**
     * The run jumps from 0x813 to 0x815; no constant here holds 0x814.
     */
    public static final int COMMAND_BAR_INQUIRY_WOOFER = 0x815;

    /**
     * Byte values matching the parameter type of setSourcePriority.
     */
    public static final byte SET_SOURCE_PRIORITY_DEFAULT = 0x0;
    public static final byte SET_SOURCE_PRIORITY_LAST = 0x1;

    /**
     * Byte values matching the parameter type of setWooferVolume.
     */
    public static final byte SET_WOOFER_VOLUME_DECREASE = 0x0;
    public static final byte SET_WOOFER_VOLUME_INCREASE = 0x1;
    public static final byte SET_WOOFER_VOLUME_MUTE = 0x2;
    
    /**
     * Each mask has a single bit set, so sources can be combined with OR and tested with AND; for
     * example SPDIF | ANALOG gives 0x0C, and 0x0C & AUDIO_SOURCE_MASK_A2DP_PRI is 0.
     */
    public static final int AUDIO_SOURCE_MASK_A2DP_PRI	 	= 0x00000020;	/* Bit5 */
    public static final int AUDIO_SOURCE_MASK_A2DP_SEC	 	= 0x00000040;	/* Bit6 */
    public static final int AUDIO_SOURCE_MASK_SPDIF		= 0x00000008;	/* Bit3 */
    public static final int AUDIO_SOURCE_MASK_ANALOG		= 0x00000004;	/* Bit2 */

    /**
     * Implementation class loaded by {@link #getInstance(Context, GaiaCommandCallBack)}.
     */
    private static final String CONTEXT_IMPL_CLASS
        = "mitv.impl.soundbar.GaiaSoundBarManagerImpl";

    /**
     * getInstance calls this right after reflective construction, so an implementation receives
     * its context and callback here instead of through a constructor.
     */
    protected abstract void init(final Context context, final GaiaCommandCallBack mGaiaCommandCallBack);
    
    /**
     * One of only two methods that return a result directly.
     */
    public abstract boolean isConnected(final boolean onChange) throws SoundBarServiceBindException;
    
    
    public abstract void connectWoofer() throws SoundBarServiceBindException;
    
    
    public abstract boolean isSubWooferConnected(boolean onChange) throws SoundBarServiceBindException;
    
    
    public abstract void changeVolume(final int sender) throws SoundBarServiceBindException;
    
    
    public abstract void setVolume(final int onIdentifier) throws SoundBarServiceBindException;
    
    public abstract void setSource(final int onIdentifier) throws SoundBarServiceBindException;
    
    
    public abstract void getVolume() throws SoundBarServiceBindException;
    
    public abstract void getCurrentSource() throws SoundBarServiceBindException;
    
    
    
    public abstract void getAppVersion()throws SoundBarServiceBindException;
    
    public abstract void releaseServiceBind() throws SoundBarServiceBindException;
    
    
    public abstract void setSafetyMod(final boolean onChange) throws SoundBarServiceBindException;
    
    
    public abstract void getSafetyMode() throws SoundBarServiceBindException;
    
    public abstract void getWooferVolume() throws SoundBarServiceBindException;
    
    
    public abstract void getVolumeNoOfStep() throws SoundBarServiceBindException;
    
    
    public abstract void setWooferVolume(final byte btValue) throws SoundBarServiceBindException;
    
    
    public abstract void masterReset() throws SoundBarServiceBindException;
    
    public abstract void setMuteToneVolume(final boolean muteYN) throws SoundBarServiceBindException;
    
    
    public abstract void getMuteToneVolume() throws SoundBarServiceBindException;
    
    public abstract void setSourcePriority(final byte priorityVal) throws SoundBarServiceBindException;
    
    
    public abstract void getSourcePriority() throws SoundBarServiceBindException;
    
    public abstract void getAvailableSources() throws SoundBarServiceBindException;

    public abstract void log(String message);
    
    
    /**
     * @deprecated, callbacks receiving the results of the sound bar commands
     */
    @Deprecated
    public interface GaiaCommandCallBack {
       
        void log(String message);
        
        void connected();
        
        void disConnected();
        
        void deviceFound();
        
        void onFail(int error);
        
        void onConnectWoofer(boolean isConnected);
        
        void onChangedVolume(boolean isSuccessful);
        
        void subWooferConnected(boolean isConnected);
        
        void onGetVolume(int iVolume);
        
        void onGetCurrentSource(int iCurrentSource);
        
        
        void onApplicationVersion(String appVersion);
        
        void onSetVolume(int iVolume);
        
        void onSetSource(boolean isSuccessful);
        
        /**
         * Delivers sources as a byte, while the AUDIO_SOURCE_MASK_* constants are ints; the
         * highest of them, 0x40, still fits in a byte's positive range.
         */
        void onAvailableSource(byte btValue); 
        
        
        void onSetSafetyMod(boolean isSuccessful);
        
        
        void onGetSafetyMode(boolean isSuccessful); 
        
        void onGetWooferVolume(byte btVolume);
        
        void onGetVolumeNoOfStep(int iNoOfStep);
        
        void onSetWooferVolume(boolean isSuccessful);
        
        void onSetMasterReset(boolean isSuccessful);
        
        void onSetMuteToneVolume(boolean isSuccessful);
        
        void onGetMuteToneVolume(boolean isSuccessful);
        
        
        void onSetSourcePriority(boolean isSuccessful);
        
        
        void onGetSourcePriority(byte btVolume);
    }
    
    /**
     * This is a non-static inner class, so creating one needs an enclosing GaiaSoundBarManager,
     * written outside the class as manager.new SoundBarServiceBindException(msg).
     */
    public class SoundBarServiceBindException extends Exception {
        private static final long serialVersionUID = 1L;
        public SoundBarServiceBindException(String msg) {
            super(msg);
        }
    }

    /**
     * Get an instance of this class, or null if the implementation cannot be loaded.
     *
     * @param context the context this manager used
     * @param mGaiaCommandCallBack the mGaiaCommandCallBack
     */
    public static GaiaSoundBarManager getInstance(final Context context, final GaiaCommandCallBack  mGaiaCommandCallBack) {
        // Starts as null, so a failure in forName or newInstance leaves null to be returned.
        GaiaSoundBarManager sdi = null;
        // Locking on the class object makes concurrent callers load and initialise one at a time;
        // each call still builds a new instance, and nothing is cached.
        synchronized (GaiaSoundBarManager.class) {
            try {
                // newInstance runs the no-argument constructor; if it is missing or inaccessible,
                // control ends in the InstantiationException or IllegalAccessException branch.
                sdi = (GaiaSoundBarManager) Class.forName(CONTEXT_IMPL_CLASS).newInstance();
                // sdi is assigned before init runs, so if init throws, the Throwable branch logs
                // it and the constructed instance is still returned instead of null.
                sdi.init(context, mGaiaCommandCallBack);
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "Class not found for mitv implementation: " + CONTEXT_IMPL_CLASS);
            } catch (java.lang.InstantiationException e) {
                Log.w(TAG, "Instantiation class error: " + CONTEXT_IMPL_CLASS);
            } catch (java.lang.IllegalAccessException e) {
                Log.w(TAG, "IllegalAccess class error: " + CONTEXT_IMPL_CLASS);
            } catch (Throwable t) {
                // Catches everything else, including errors raised while loading the class and a
                // ClassCastException when the loaded class does not extend GaiaSoundBarManager.
                Log.w(TAG, "find an throwable " + t);
            }
        }
        // A null result means the implementation could not be built, so callers have to check for
        // it before calling any command.
        return sdi;
    }
}
