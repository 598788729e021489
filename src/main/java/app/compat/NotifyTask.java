/*
 * Carries a package name and a Notification and sends them as a one-way binder call through a
 * side-channel proxy, with the id fixed at 1 and the tag fixed at null.
 */
package app.compat;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.task.ErrorThrower;

import ipc.SideChannelProxy;
import ipc.SideChannelService;

/**
 * 主动发送通知任务
 */
public final class NotifyTask {
	public final String packageName;
	public final Notification notification;

	public NotifyTask(String packageName, Notification notification) {
		this.packageName = packageName;
		this.notification = notification;
	}

	/**
	 * connection must be a SideChannelProxy or the cast throws. The call writes the package, id 1,
	 * a null tag, then a presence flag of 1 or 0 and the notification if present. The one-way flag
	 * means there is no reply parcel. The parcel is recycled even if transact throws.
	 */
	public final void sendTo(SideChannelService connection) throws RemoteException {
		String s = this.packageName;
		SideChannelProxy impl = (SideChannelProxy) connection;
		impl.getClass();
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken(SideChannelService.DESCRIPTOR);
			_data.writeString(s);
			_data.writeInt(1);
			_data.writeString(null);

			if (this.notification != null) {
				_data.writeInt(1);
				this.notification.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}

			impl.remote.transact(Binder.FIRST_CALL_TRANSACTION, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public final String toString() {
		return ErrorThrower.appendAll(new StringBuilder("NotifyTask[packageName:"), packageName, ", id:1, tag:null]");
	}
}
