/*
 * Declares a two-method progress and result callback and the binder code that carries it between
 * processes. Stub is the receiving side: onTransact reads incoming parcels and calls the
 * implementing object. Proxy is the calling side: it writes the arguments into a parcel and sends
 * it through the remote binder. Both sides must agree on the descriptor, the transaction codes and
 * the write order (interface token, then string, then int). Changing only one side breaks the
 * calls.
 */
package com.lorsalix.root.helper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadListener extends IInterface {


	public void onFlashProgress(String flashName, int progress) throws RemoteException;

	public void onFlashResult(String flashName, int status) throws RemoteException;

	abstract class Stub extends Binder implements IDownloadListener {
		private static final String DESCRIPTOR = "com.lorsalix.root.helper.IDownloadListener";
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, and Proxy and onTransact must use the
		 * same values.
		 */
		static final int TRANSACTION_onFlashProgress = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_onFlashResult = (IBinder.FIRST_CALL_TRANSACTION + 1);

		public Stub() {
			// attachInterface lets queryLocalInterface find this object within the same process,
			// so asInterface returns it directly without any parceling.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IDownloadListener interface, generating a proxy if needed.
		 */
		public static IDownloadListener asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IDownloadListener))) {
				return ((IDownloadListener) iin);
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
				// Replies with the descriptor so a caller can check which interface the binder
				// implements.
				case INTERFACE_TRANSACTION: {
					reply.writeString(descriptor);
					return (true);
				}
				case TRANSACTION_onFlashProgress: {
					// enforceInterface throws when the parcel's token does not match this
					// descriptor, so a mismatched caller never reaches the method.
					data.enforceInterface(descriptor);
					String _arg0 = data.readString();
					int _arg1 = data.readInt();
					onFlashProgress(_arg0, _arg1);
					// Marks success, so the Proxy's readException returns normally.
					reply.writeNoException();
					return (true);
				}

				case TRANSACTION_onFlashResult: {
					data.enforceInterface(descriptor);
					String _arg0 = data.readString();
					int _arg1 = data.readInt();
					onFlashResult(_arg0, _arg1);
					reply.writeNoException();
					return (true);
				}

			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IDownloadListener {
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
			public void onFlashProgress(String flashName, int progress) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(flashName);
					_data.writeInt(progress);
					// Flags of 0 make this a blocking call that waits for the remote onTransact;
					// readException then rethrows any exception the remote side reported.
					mRemote.transact(TRANSACTION_onFlashProgress, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onFlashResult(String flashName, int status) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(flashName);
					_data.writeInt(status);
					mRemote.transact(TRANSACTION_onFlashResult, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
