/*
 * Rebuilds parcelable objects from a Parcel, with the class chosen by an int code fixed at
 * construction: codes 0 to 16 each name one class and any other code yields an Extra.
 * createFromParcel and newArray switch on the same code, so one instance both reads objects and
 * makes arrays of the matching class. Each branch reads fields in a fixed sequence that has to
 * match the sequence the writer used, since a single mismatch shifts every later read. Several
 * network branches catch read failures and still return the partly filled object.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import anet.channel.request.BodyEntry;
import anet.channel.statist.RequestStatistic;
import anet.channel.util.ALog;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.DefaultProgressEvent;
import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableHeader;
import anetwork.channel.aidl.ParcelableRequest;
import anetwork.channel.entity.BodyHandlerEntry;
import anetwork.channel.statist.StatisticData;

import com.google.android.material.badge.BadgeDrawable$SavedState;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.RangeDateSelector;
import com.google.android.material.datepicker.SingleDateSelector;
import com.google.android.material.internal.ParcelableSparseBooleanArray;
import com.google.android.material.internal.ParcelableSparseIntArray;
import com.ss.cast.discovery.mdns.NsdService;
import com.tencent.mmkv.ParcelableMMKV;

import pub.devrel.easypermissions.AppSettingsDialog;

import vendor.sdk.core.extras.Extra;
import vendor.sdk.core.params.Param;

// Creates the parcelable type selected by the constructor argument.
public final class ParcelCreator implements Parcelable.Creator {
    /**
     * Chooses the branch in both methods; 0 to 16 map to specific classes and anything else,
     * including negative values, maps to Extra.
     */
    public final int type;

    public ParcelCreator(int i) {
        this.type = i;
    }

    /**
     * Builds a new object on each call, so the parcel position must be at that object's first
     * field when this is entered.
     */
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // Used only by case 15; it starts false, so any marker other than 1 leaves the request
        // flag false.
        boolean flag = false;
        switch (this.type) {
            case 0:
                return new AppSettingsDialog(parcel);
            case 1:
                // c and d get 255 and -1 first, but the reads below replace both with the parcel's
                // values.
                BadgeDrawable$SavedState savedState = new BadgeDrawable$SavedState();
                savedState.c = 255;
                savedState.d = -1;
                savedState.a = parcel.readInt();
                savedState.b = parcel.readInt();
                savedState.c = parcel.readInt();
                savedState.d = parcel.readInt();
                savedState.e = parcel.readInt();
                savedState.f = parcel.readString();
                savedState.g = parcel.readInt();
                savedState.i = parcel.readInt();
                savedState.k = parcel.readInt();
                savedState.l = parcel.readInt();
                savedState.m = parcel.readInt();
                savedState.n = parcel.readInt();
                // The boolean travels as an int, so any non-zero value reads as true; for example,
                // 2 gives true.
                savedState.j = parcel.readInt() != 0;
                return savedState;
            case 2:
                BodyHandlerEntry bodyHandlerEntry = new BodyHandlerEntry();
                bodyHandlerEntry.a_4 = null;
                // A null binder skips the lookup and leaves a_4 null.
                IBinder readStrongBinder = parcel.readStrongBinder();
                // Reading the field makes sure the binder class is initialised.
                int binderMarker = BodyHandlerBinder.marker;
                ParcelableBodyHandler bodyHandler = null;
                if (readStrongBinder != null) {
                    IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("anetwork.channel.aidl.ParcelableBodyHandler");
                    // A binder from this process returns its own ParcelableBodyHandler and is used
                    // as is; otherwise a ParcelableBodyHandlerStub that keeps the binder in remote
                    // stands in for it.
                    if (queryLocalInterface != null && (queryLocalInterface instanceof ParcelableBodyHandler)) {
                        bodyHandler = (ParcelableBodyHandler) queryLocalInterface;
                    } else {
                        ParcelableBodyHandlerStub stub = new ParcelableBodyHandlerStub();
                        stub.remote = readStrongBinder;
                        bodyHandler = stub;
                    }
                }
                bodyHandlerEntry.a_4 = bodyHandler;
                return bodyHandlerEntry;
            case 3:
                // Both date validators are rebuilt from a single long.
                return new DateValidatorPointBackward(parcel.readLong());
            case 4:
                return new DateValidatorPointForward(parcel.readLong());
            case 5:
                return new NsdService(parcel);
            case 6:
                // The order is string, descriptor, descriptor, string, and both descriptors are
                // read before the null check so that the trailing string is still consumed.
                String firstString = parcel.readString();
                Parcelable.Creator<ParcelFileDescriptor> creator = ParcelFileDescriptor.CREATOR;
                ParcelFileDescriptor firstDescriptor = creator.createFromParcel(parcel);
                ParcelFileDescriptor secondDescriptor = creator.createFromParcel(parcel);
                String secondString = parcel.readString();
                // If either descriptor is null, no ParcelableMMKV is built and null is returned.
                if (firstDescriptor == null || secondDescriptor == null) {
                    return null;
                }
                // detachFd hands over the raw int descriptor, so closing the ParcelFileDescriptor
                // object afterwards does not close the fd that ParcelableMMKV now holds.
                return new ParcelableMMKV(firstString, firstDescriptor.detachFd(), secondDescriptor.detachFd(), secondString);
            case 7:
                // One count sizes both arrays, so the writer must have stored that many keys and
                // then that many values; for example, count 3 needs three ints and then three
                // booleans. A negative count fails when the arrays are allocated.
                int booleanCount = parcel.readInt();
                ParcelableSparseBooleanArray parcelableSparseBooleanArray = new ParcelableSparseBooleanArray(booleanCount);
                int[] booleanKeys = new int[booleanCount];
                boolean[] booleanValues = new boolean[booleanCount];
                parcel.readIntArray(booleanKeys);
                parcel.readBooleanArray(booleanValues);
                // keys[i] is paired with values[i]; if a key repeats, put keeps the later value.
                for (int i = 0; i < booleanCount; i++) {
                    parcelableSparseBooleanArray.put(booleanKeys[i], booleanValues[i]);
                }
                return parcelableSparseBooleanArray;
            case 8:
                // The layout matches case 7, but the values are ints instead of booleans.
                int intCount = parcel.readInt();
                ParcelableSparseIntArray parcelableSparseIntArray = new ParcelableSparseIntArray(intCount);
                int[] intKeys = new int[intCount];
                int[] intValues = new int[intCount];
                parcel.readIntArray(intKeys);
                parcel.readIntArray(intValues);
                for (int i = 0; i < intCount; i++) {
                    parcelableSparseIntArray.put(intKeys[i], intValues[i]);
                }
                return parcelableSparseIntArray;
            case 9:
                RangeDateSelector rangeDateSelector = new RangeDateSelector();
                // All four fields start null, and only b and c are read, so d and e stay null.
                rangeDateSelector.b = null;
                rangeDateSelector.c = null;
                rangeDateSelector.d = null;
                rangeDateSelector.e = null;
                // readValue returns a boxed Long or null, so an unset start or end remains null
                // after the round trip.
                rangeDateSelector.b = (Long) parcel.readValue(Long.class.getClassLoader());
                rangeDateSelector.c = (Long) parcel.readValue(Long.class.getClassLoader());
                return rangeDateSelector;
            case 10:
                SingleDateSelector singleDateSelector = new SingleDateSelector();
                singleDateSelector.a = (Long) parcel.readValue(Long.class.getClassLoader());
                return singleDateSelector;
            case 11:
                DefaultFinishEvent defaultFinishEvent = new DefaultFinishEvent(0, (String) null, (RequestStatistic) null);
                // If any read throws, the error is dropped and the event keeps the fields that
                // were set before the failure.
                try {
                    defaultFinishEvent.a = parcel.readInt();
                    defaultFinishEvent.b = parcel.readString();
                    defaultFinishEvent.c = (StatisticData) parcel.readSerializable();
                } catch (Throwable e) {
                }
                return defaultFinishEvent;
            case 12:
                DefaultProgressEvent defaultProgressEvent = new DefaultProgressEvent();
                try {
                    defaultProgressEvent.a = parcel.readInt();
                    defaultProgressEvent.b = parcel.readInt();
                    defaultProgressEvent.c = parcel.readInt();
                    int dataLength = parcel.readInt();
                    // A length of zero or less skips the byte read and leaves d as the constructor
                    // set it, so an empty payload and an absent one come back the same.
                    if (dataLength > 0) {
                        byte[] bytes = new byte[dataLength];
                        parcel.readByteArray(bytes);
                        defaultProgressEvent.d = bytes;
                    }
                } catch (Exception e) {
                }
                return defaultProgressEvent;
            case 13:
                NetworkResponse networkResponse = new NetworkResponse(0);
                try {
                    networkResponse.a = parcel.readInt();
                    networkResponse.b = parcel.readString();
                    int responseLength = parcel.readInt();
                    if (responseLength > 0) {
                        networkResponse.c = new byte[responseLength];
                        parcel.readByteArray(networkResponse.c);
                    }
                    networkResponse.d = parcel.readHashMap(NetworkResponse.class.getClassLoader());
                    // The statistic read has its own catch, so a failure there is logged at info
                    // level and the fields already read are kept; earlier failures go to the outer
                    // catch and are logged as warnings.
                    try {
                        networkResponse.e = (StatisticData) parcel.readSerializable();
                    } catch (Throwable e) {
                        ALog.i("anet.NetworkResponse", "[readFromParcel] source.readSerializable() error", null);
                    }
                } catch (Exception e) {
                    ALog.w("anet.NetworkResponse", "[readFromParcel]", null, e, new Object[0]);
                }
                return networkResponse;
            case 14:
                ParcelableHeader parcelableHeader = new ParcelableHeader();
                try {
                    // The header map is present only when a leading 1 was written; any other
                    // marker goes straight to the int read into a.
                    if (parcel.readInt() == 1) {
                        parcelableHeader.b = parcel.readHashMap(ParcelableHeader.class.getClassLoader());
                    }
                    parcelableHeader.a = parcel.readInt();
                } catch (Throwable e) {
                    ALog.e("anet.ParcelableHeader", "[readFromParcel]", null, e, new Object[0]);
                }
                return parcelableHeader;
            case 15:
                ParcelableRequest parcelableRequest = new ParcelableRequest();
                // g and h are cleared first, so a skipped or failed map read leaves them null.
                parcelableRequest.g = null;
                parcelableRequest.h = null;
                try {
                    parcelableRequest.b = parcel.readInt();
                    parcelableRequest.c = parcel.readString();
                    parcelableRequest.d = parcel.readString();
                    if (parcel.readInt() == 1) {
                        flag = true;
                    }
                    parcelableRequest.e = flag;
                    parcelableRequest.f = parcel.readString();
                    // Each optional map is preceded by an int marker: non-zero means a map follows
                    // and zero means none.
                    if (parcel.readInt() != 0) {
                        parcelableRequest.g = parcel.readHashMap(ParcelableRequest.class.getClassLoader());
                    }
                    if (parcel.readInt() != 0) {
                        parcelableRequest.h = parcel.readHashMap(ParcelableRequest.class.getClassLoader());
                    }
                    parcelableRequest.a = (BodyEntry) parcel.readParcelable(ParcelableRequest.class.getClassLoader());
                    parcelableRequest.i = parcel.readInt();
                    parcelableRequest.j = parcel.readInt();
                    parcelableRequest.k = parcel.readString();
                    parcelableRequest.l = parcel.readString();
                    if (parcel.readInt() != 0) {
                        parcelableRequest.m = parcel.readHashMap(ParcelableRequest.class.getClassLoader());
                    }
                } catch (Throwable e) {
                    ALog.w("anet.ParcelableRequest", "[readFromParcel]", null, e, new Object[0]);
                }
                return parcelableRequest;
            case 16:
                // A key string is followed by a value of any type that readValue supports.
                Param param = new Param();
                param.key = parcel.readString();
                param.value = parcel.readValue(Param.class.getClassLoader());
                return param;
            // Any code outside 0 to 16 reads the same key-then-value layout as Param but builds an
            // Extra.
            default:
                Extra extra = new Extra();
                extra.key = parcel.readString();
                extra.value = parcel.readValue(Extra.class.getClassLoader());
                return extra;
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        switch (this.type) {
            case 0:
                return new AppSettingsDialog[i];
            case 1:
                return new BadgeDrawable$SavedState[i];
            case 2:
                return new BodyHandlerEntry[i];
            case 3:
                return new DateValidatorPointBackward[i];
            case 4:
                return new DateValidatorPointForward[i];
            case 5:
                return new NsdService[i];
            case 6:
                return new ParcelableMMKV[i];
            case 7:
                return new ParcelableSparseBooleanArray[i];
            case 8:
                return new ParcelableSparseIntArray[i];
            case 9:
                return new RangeDateSelector[i];
            case 10:
                return new SingleDateSelector[i];
            case 11:
                return new DefaultFinishEvent[i];
            case 12:
                return new DefaultProgressEvent[i];
            case 13:
                return new NetworkResponse[i];
            case 14:
                return new ParcelableHeader[i];
            case 15:
                return new ParcelableRequest[i];
            case 16:
                return new Param[i];
            default:
                return new Extra[i];
        }
    }
}
