/*
 * Defines a Binder IPC contract for a projector service with twelve calls that read or set display
 * brightness, orientation, image size, IR-driven auto brightness, event status, device info and
 * usage records. On the client side, Proxy writes the interface token and the arguments into a
 * Parcel, sends a numbered transaction, reads the exception header and then decodes the result. On
 * the service side, Stub.onTransact checks the token, reads the arguments in the same order, calls
 * the matching abstract method and writes the reply. Both sides must agree on every code, argument
 * order and encoding: booleans travel as int 1 or 0, and ProjectorInfo is preceded by a presence
 * flag.
 */
package mitv.projector;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a Proxy caller's request crosses a process
 * boundary and can fail in transit or rethrow an error from the service.
 */
public abstract interface IProjectorService
  extends IInterface
{
  public abstract int GetAutoBrightnessByIR()
    throws RemoteException;
  
  public abstract int GetDisplayImageBrightness()
    throws RemoteException;
  
  public abstract int GetDisplayImageOrientation()
    throws RemoteException;
  
  /**
   * The event id is sent as the only argument and the service's int answer is returned unchanged.
   */
  public abstract int GetProjectorEventStatus(int event)
    throws RemoteException;
  
  public abstract ProjectorInfo GetProjectorInfo()
    throws RemoteException;
  
  /**
   * Over Binder the array is sent as a typed array, so a null result from the service arrives as
   * null on the client.
   */
  public abstract ProjectorUsageInfo[] GetProjectorUsageInfo()
    throws RemoteException;
  
  public abstract boolean SetAutoBrightnessByIR(int value)
    throws RemoteException;
  
  public abstract boolean SetDisplayImageBrightness(int value)
    throws RemoteException;
  
  public abstract boolean SetDisplayImageBrightnessMax(int value)
    throws RemoteException;
  
  public abstract boolean SetDisplayImageBrightnessSafety(int value)
    throws RemoteException;
  
  public abstract boolean SetDisplayImageOrientation(int value)
    throws RemoteException;
  
  /**
   * Width is marshalled before height, and Stub reads them back in that same order.
   */
  public abstract boolean SetDisplayImageSize(int width, int height)
    throws RemoteException;
  
  /**
   * Service-side base class: a concrete service subclasses it and implements the twelve methods,
   * and onTransact turns incoming parcels into calls on those methods.
   */
  public static abstract class Stub
    extends Binder
    implements IProjectorService
  {
    /**
     * Written as the token by every Proxy call and checked by every Stub case, so this string must
     * be identical on both sides or calls are rejected.
     */
    private static final String DESCRIPTOR = "mitv.projector.IProjectorService";
    /**
     * The codes are spelled as literals in onTransact and in each Proxy transact call, so
     * renumbering one constant alone changes nothing on the wire.
     */
    static final int TRANSACTION_GetAutoBrightnessByIR = 11;
    static final int TRANSACTION_GetDisplayImageBrightness = 8;
    static final int TRANSACTION_GetDisplayImageOrientation = 4;
    static final int TRANSACTION_GetProjectorEventStatus = 12;
    static final int TRANSACTION_GetProjectorInfo = 1;
    static final int TRANSACTION_GetProjectorUsageInfo = 2;
    static final int TRANSACTION_SetAutoBrightnessByIR = 10;
    static final int TRANSACTION_SetDisplayImageBrightness = 5;
    static final int TRANSACTION_SetDisplayImageBrightnessMax = 6;
    static final int TRANSACTION_SetDisplayImageBrightnessSafety = 7;
    static final int TRANSACTION_SetDisplayImageOrientation = 3;
    static final int TRANSACTION_SetDisplayImageSize = 9;
    
    /**
     * Registering this object under the descriptor lets queryLocalInterface in asInterface find it
     * when caller and service share a process.
     */
    public Stub()
    {
      attachInterface(this, "mitv.projector.IProjectorService");
    }
    
    /**
     * Returns null for a null binder, returns the object itself when it lives in this process (so
     * no marshalling happens), and otherwise wraps the binder in a Proxy.
     */
    public static IProjectorService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("mitv.projector.IProjectorService");
      if ((localInterface != null) && ((localInterface instanceof IProjectorService))) {
        return (IProjectorService)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Dispatches on the transaction code, and unknown codes fall through to Binder's default
     * handling. Each case returns true once its reply is written.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Shared by the boolean setters: it starts at 0 and is set to 1 only on success, which is
      // safe because every case returns before another case could see it.
      int result = 0;
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      // IBinder.INTERFACE_TRANSACTION
      case 1598968902: 
        // The descriptor query is answered without an interface token check.
        reply.writeString("mitv.projector.IProjectorService");
        return true;
      case 1: 
        // Throws if the caller's token is not this descriptor, so a parcel meant for another
        // interface is never decoded here.
        data.enforceInterface("mitv.projector.IProjectorService");
        ProjectorInfo info = GetProjectorInfo();
        // The exception header must come before the payload because Proxy calls readException
        // before reading any result.
        reply.writeNoException();
        // A presence flag lets a null result cross the boundary: 1 followed by the fields, or 0
        // alone, and Proxy checks this flag before using CREATOR.
        if (info != null)
        {
          reply.writeInt(1);
          // Flag 1 marks the parcelable as a return value.
          info.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        return true;
      case 2: 
        data.enforceInterface("mitv.projector.IProjectorService");
        ProjectorUsageInfo[] usageInfos = GetProjectorUsageInfo();
        reply.writeNoException();
        // Writes the length and then each element with its own null marker; a null array is
        // written as length -1.
        reply.writeTypedArray(usageInfos, 1);
        return true;
      case 3: 
        data.enforceInterface("mitv.projector.IProjectorService");
        // The single int argument is read straight from the request, in the position where Proxy
        // wrote it.
        boolean orientationSet = SetDisplayImageOrientation(data.readInt());
        reply.writeNoException();
        if (orientationSet) {
          // For example, a true return becomes 1 in the reply, and Proxy turns any nonzero value
          // back into true.
          result = 1;
        }
        reply.writeInt(result);
        return true;
      case 4: 
        data.enforceInterface("mitv.projector.IProjectorService");
        int orientation = GetDisplayImageOrientation();
        reply.writeNoException();
        reply.writeInt(orientation);
        return true;
      case 5: 
        data.enforceInterface("mitv.projector.IProjectorService");
        boolean brightnessSet = SetDisplayImageBrightness(data.readInt());
        reply.writeNoException();
        if (brightnessSet) {
          result = 1;
        }
        reply.writeInt(result);
        return true;
      case 6: 
        data.enforceInterface("mitv.projector.IProjectorService");
        boolean brightnessMaxSet = SetDisplayImageBrightnessMax(data.readInt());
        reply.writeNoException();
        if (brightnessMaxSet) {
          result = 1;
        }
        reply.writeInt(result);
        return true;
      case 7: 
        data.enforceInterface("mitv.projector.IProjectorService");
        boolean brightnessSafetySet = SetDisplayImageBrightnessSafety(data.readInt());
        reply.writeNoException();
        if (brightnessSafetySet) {
          result = 1;
        }
        reply.writeInt(result);
        return true;
      case 8: 
        data.enforceInterface("mitv.projector.IProjectorService");
        int brightness = GetDisplayImageBrightness();
        reply.writeNoException();
        reply.writeInt(brightness);
        return true;
      case 9: 
        data.enforceInterface("mitv.projector.IProjectorService");
        // Java evaluates arguments left to right, so the first readInt is the width and the second
        // is the height, matching Proxy.
        boolean sizeSet = SetDisplayImageSize(data.readInt(), data.readInt());
        reply.writeNoException();
        if (sizeSet) {
          result = 1;
        }
        reply.writeInt(result);
        return true;
      case 10: 
        data.enforceInterface("mitv.projector.IProjectorService");
        boolean autoBrightnessSet = SetAutoBrightnessByIR(data.readInt());
        reply.writeNoException();
        if (autoBrightnessSet) {
          result = 1;
        }
        reply.writeInt(result);
        return true;
      case 11: 
        data.enforceInterface("mitv.projector.IProjectorService");
        int autoBrightness = GetAutoBrightnessByIR();
        reply.writeNoException();
        reply.writeInt(autoBrightness);
        return true;
      case 12: 
        data.enforceInterface("mitv.projector.IProjectorService");
        // The event id is read first, and the service's status int is then echoed back as the
        // reply.
        int status = GetProjectorEventStatus(data.readInt());
        reply.writeNoException();
        reply.writeInt(status);
        return true;
      }
    }
    
    private static class Proxy
      implements IProjectorService
    {
      /**
       * The remote binder that every call is sent to; asBinder hands it back so the proxy can be
       * passed on.
       */
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public int GetAutoBrightnessByIR()
        throws RemoteException
      {
        // Both parcels come from the pool, and the finally block returns them even when transact
        // or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("mitv.projector.IProjectorService");
          // Flags 0 make this a blocking two-way call, so the reply is filled in before transact
          // returns.
          this.mRemote.transact(11, data, reply, 0);
          // Rethrows any exception the service wrote in its reply header; otherwise it consumes
          // that header so the next read gets the payload.
          reply.readException();
          int value = reply.readInt();
          return value;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int GetDisplayImageBrightness()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("mitv.projector.IProjectorService");
          this.mRemote.transact(8, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          return value;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int GetDisplayImageOrientation()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("mitv.projector.IProjectorService");
          this.mRemote.transact(4, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          return value;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int GetProjectorEventStatus(int event)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("mitv.projector.IProjectorService");
          // The event id follows the token, matching the single readInt in Stub.
          data.writeInt(event);
          this.mRemote.transact(12, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          return value;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public ProjectorInfo GetProjectorInfo()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("mitv.projector.IProjectorService");
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          // A leading 0 means the service returned null, so no ProjectorInfo fields follow and
          // null is returned.
          if (0 != reply.readInt())
          {
            ProjectorInfo info = ProjectorInfo.CREATOR.createFromParcel(reply);
            return info;
          }
          return null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public ProjectorUsageInfo[] GetProjectorUsageInfo()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("mitv.projector.IProjectorService");
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          // Creates each element through CREATOR, and returns null if the service sent a null
          // array (length -1).
          ProjectorUsageInfo[] usageInfos = reply.createTypedArray(ProjectorUsageInfo.CREATOR);
          return usageInfos;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean SetAutoBrightnessByIR(int value)
        throws RemoteException
      {
        boolean result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("mitv.projector.IProjectorService");
          data.writeInt(value);
          this.mRemote.transact(10, data, reply, 0);
          reply.readException();
          int status = reply.readInt();
          result = false;
          // Any nonzero status counts as success: 1 gives true and 0 gives false.
          if (status != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean SetDisplayImageBrightness(int value)
        throws RemoteException
      {
        boolean result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("mitv.projector.IProjectorService");
          data.writeInt(value);
          this.mRemote.transact(5, data, reply, 0);
          reply.readException();
          int status = reply.readInt();
          result = false;
          // Stub sends 1 on success and 0 otherwise, so this check rebuilds the service's boolean.
          if (status != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean SetDisplayImageBrightnessMax(int value)
        throws RemoteException
      {
        boolean result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("mitv.projector.IProjectorService");
          data.writeInt(value);
          this.mRemote.transact(6, data, reply, 0);
          reply.readException();
          int status = reply.readInt();
          result = false;
          // This uses the same nonzero-means-true decoding as the other setters.
          if (status != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean SetDisplayImageBrightnessSafety(int value)
        throws RemoteException
      {
        boolean result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("mitv.projector.IProjectorService");
          data.writeInt(value);
          this.mRemote.transact(7, data, reply, 0);
          reply.readException();
          int status = reply.readInt();
          result = false;
          // Decoded like the other setters, so a service that wrote any nonzero value still yields
          // true.
          if (status != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean SetDisplayImageOrientation(int value)
        throws RemoteException
      {
        boolean result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("mitv.projector.IProjectorService");
          data.writeInt(value);
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
          int status = reply.readInt();
          result = false;
          // The orientation result is decoded as nonzero means true.
          if (status != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean SetDisplayImageSize(int width, int height)
        throws RemoteException
      {
        boolean result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("mitv.projector.IProjectorService");
          // The argument order must match Stub, which reads width first.
          data.writeInt(width);
          data.writeInt(height);
          this.mRemote.transact(9, data, reply, 0);
          reply.readException();
          int status = reply.readInt();
          result = false;
          // Nonzero from the service means the new size was accepted.
          if (status != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Returns the same descriptor that each call writes as its interface token.
       */
      public String getInterfaceDescriptor()
      {
        return "mitv.projector.IProjectorService";
      }
    }
  }
}
