package com.lorsalix.root.helper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadService extends IInterface {


	public boolean startDownload(String URL) throws RemoteException;

	public void cancelDownload(String URL) throws RemoteException;

	public boolean isDownloadIng(String URL) throws RemoteException;

	public void registerListener(IDownloadListener listener) throws RemoteException;

	public void unregisterListener(IDownloadListener listener) throws RemoteException;

	abstract class Stub extends Binder implements IDownloadService {
		private static final String DESCRIPTOR = "com.lorsalix.root.helper.IDownloadService";
		static final int TRANSACTION_startDownload = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_cancelDownload = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_isDownloadIng = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_unregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 4);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IDownloadService interface, generating a proxy if needed.
		 */
		public static IDownloadService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IDownloadService))) {
				return ((IDownloadService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			String descriptor = DESCRIPTOR;
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(descriptor);
					return (true);
				}
				case TRANSACTION_startDownload: {
					data.enforceInterface(descriptor);
					String _arg0 = data.readString();
					boolean _result = startDownload(_arg0);
					reply.writeNoException();
					reply.writeInt(((_result) ? (1) : (0)));
					return (true);
				}

				case TRANSACTION_cancelDownload: {
					data.enforceInterface(descriptor);
					String _arg0 = data.readString();
					cancelDownload(_arg0);
					reply.writeNoException();
					return (true);
				}

				case TRANSACTION_isDownloadIng: {
					data.enforceInterface(descriptor);
					String _arg0 = data.readString();
					boolean _result = isDownloadIng(_arg0);
					reply.writeNoException();
					reply.writeInt(((_result) ? (1) : (0)));
					return (true);
				}

				case TRANSACTION_registerListener: {
					data.enforceInterface(descriptor);
					IDownloadListener _arg0 = IDownloadListener.Stub.asInterface(data.readStrongBinder());
					registerListener(_arg0);
					reply.writeNoException();
					return (true);
				}

				case TRANSACTION_unregisterListener: {
					data.enforceInterface(descriptor);
					IDownloadListener _arg0 = IDownloadListener.Stub.asInterface(data.readStrongBinder());
					unregisterListener(_arg0);
					reply.writeNoException();
					return (true);
				}

			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IDownloadService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public boolean startDownload(String URL) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(URL);
					mRemote.transact(TRANSACTION_startDownload, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void cancelDownload(String URL) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(URL);
					mRemote.transact(TRANSACTION_cancelDownload, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isDownloadIng(String URL) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(URL);
					mRemote.transact(TRANSACTION_isDownloadIng, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void registerListener(IDownloadListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
					mRemote.transact(TRANSACTION_registerListener, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterListener(IDownloadListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
					mRemote.transact(TRANSACTION_unregisterListener, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
