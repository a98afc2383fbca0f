/*
 * Binder interface that fetches the current, daily and hourly widget weather data and a
 * temperature-icon string across processes. Stub is the service-side base: onTransact checks the
 * interface token, calls the matching abstract getter and writes the result to the reply.
 * asInterface returns the Stub itself when the binder lives in the same process; otherwise it
 * wraps the binder in Proxy. Proxy writes the token, sends the transaction code and reads the
 * reply in the same order that Stub writes it. Both sides must agree on the descriptor and the
 * four codes.
 */
package com.brivanix.weather.weatherproject.bean;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface AIDLWeatherManager extends IInterface
{
    public WidgetNewCurrently getWeatherCurrentBean() throws RemoteException;
    public List<WidgetNewDay> getWeatherDayBean() throws RemoteException;
    public List<WidgetNewHour> getWeatherHourBean() throws RemoteException;
    public String getTempIcon() throws RemoteException;
    public static abstract class Stub extends Binder implements AIDLWeatherManager{
        /**
         * Interface token that Proxy writes, enforceInterface checks and queryLocalInterface
         * matches on. A mismatched token makes enforceInterface throw SecurityException.
         */
        private static final String DESCRIPTOR = "com.brivanix.weather.weatherproject.bean.AIDLWeatherManager";
        /**
         * Method codes 1 to 4 select a getter in onTransact and in Proxy. Changing a value on one
         * side only would route calls to the wrong method.
         */
        static final int TRANSACTION_getWeatherCurrentBean = 1;
        static final int TRANSACTION_getWeatherDayBean = 2;
        static final int TRANSACTION_getWeatherHourBean = 3;
        static final int TRANSACTION_getTempIcon = 4;

        public Stub(){
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it directly
            // to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code){
                // Answers a standard descriptor query by writing the token and nothing more.
                case INTERFACE_TRANSACTION:{
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getWeatherCurrentBean:{
                    data.enforceInterface(DESCRIPTOR);
                    WidgetNewCurrently _result = this.getWeatherCurrentBean();
                    // The no-exception header has to come before the result, because Proxy calls
                    // readException before it reads any data.
                    reply.writeNoException();
                    // A nullable object is sent as the marker 1 followed by its fields, or as the
                    // marker 0 alone. Proxy reads the marker to decide between createFromParcel
                    // and null.
                    if(_result != null){
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getWeatherDayBean:{
                    data.enforceInterface(DESCRIPTOR);
                    List<WidgetNewDay> _result = this.getWeatherDayBean();
                    reply.writeNoException();
                    // writeTypedList encodes a null list as length -1, and createTypedArrayList on
                    // the Proxy side turns that back into null.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getWeatherHourBean:{
                    data.enforceInterface(DESCRIPTOR);
                    List<WidgetNewHour> _result = this.getWeatherHourBean();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getTempIcon:{
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getTempIcon();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            // Codes not handled above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Returns null for a null binder. A binder from this process gives back the Stub itself,
         * so calls skip parceling; any other binder is wrapped in a Proxy.
         */
        public static AIDLWeatherManager asInterface(IBinder obj){
            if(obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if(iin != null && iin instanceof AIDLWeatherManager)
                return (AIDLWeatherManager)iin;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static class Proxy implements AIDLWeatherManager{
            private IBinder mRemote;
            Proxy(IBinder remote){
                mRemote = remote;
            }
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor(){
                return DESCRIPTOR;
            }
            @Override
            public WidgetNewCurrently getWeatherCurrentBean() throws RemoteException {
                // Parcels come from a shared pool. The finally block returns both to the pool even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                WidgetNewCurrently _result;
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWeatherCurrentBean, _data, _reply, 0);
                    // Rethrows on the caller's side any exception the service wrote into the
                    // reply.
                    _reply.readException();
                    if(0 != _reply.readInt()){
                        _result = WidgetNewCurrently.CREATOR.createFromParcel(_reply);
                    }else {
                        _result = null;
                    }
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<WidgetNewDay> getWeatherDayBean() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<WidgetNewDay> _result;
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWeatherDayBean, _data, _reply, 0);
                    _reply.readException();
                    // Reads the list in the typed-list format that writeTypedList produced. A -1
                    // length yields null rather than an empty list.
                    _result = _reply.createTypedArrayList(WidgetNewDay.CREATOR);
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<WidgetNewHour> getWeatherHourBean() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<WidgetNewHour> _result;
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWeatherHourBean, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(WidgetNewHour.CREATOR);
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getTempIcon() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getTempIcon, _data, _reply, 0);
                    _reply.readException();
                    // Reads the single string that Stub wrote after the exception header, and it
                    // may be null.
                    _result = _reply.readString();
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
