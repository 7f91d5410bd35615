/*
 * Holds one immutable snapshot of a VPN multi-factor flow. It carries the purpose, the request and
 * connection identifiers, the chosen and available verification types, contact fields, progress
 * flags and an error. copyWith$default makes new snapshots: it keeps the identity fields and
 * replaces the rest by mask. Two query methods tell whether a code is needed and whether a
 * device-key registration is still open. equals, hashCode and toString all cover the sixteen
 * fields in the same order.
 */
package unnamed;

import com.bytedance.topgo.viewmodel.DpopMfaProgress;
import com.bytedance.topgo.viewmodel.VpnMfaPurpose;

import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class VpnMfaState {
    public final DpopBindingResult binding;
    /**
     * busy, verifying and finished are separate flags, and nothing here stops more than one of
     * them being true.
     */
    public final boolean busy;
    public final Long codeSentAt;
    public final String connectionScene;
    public final Long connectionGeneration;
    public final String email;
    public final String error;
    public final boolean finished;
    public final String mobile;
    public final DpopRegistrationNotice notice;
    public final DpopMfaProgress registrationProgress;
    public final String requestId;
    public final String type;
    /**
     * Never null, since the constructor checks it; the short constructor starts it as an empty
     * list.
     */
    public final List<String> types;
    public final VpnMfaPurpose purpose;
    public final boolean verifying;

    /**
     * Only purpose, types and connectionScene are checked for null; every other reference may be
     * null.
     */
    public VpnMfaState(VpnMfaPurpose purpose, String requestId, Long connectionGeneration,
                       DpopRegistrationNotice notice, DpopBindingResult binding, String type, List types,
                       String mobile, String email, Long codeSentAt, boolean busy, boolean verifying,
                       DpopMfaProgress registrationProgress, boolean finished, String error,
                       String connectionScene) {
        Intrinsics.checkNotNullParameter(purpose, "purpose");
        Intrinsics.checkNotNullParameter(types, "types");
        Intrinsics.checkNotNullParameter(connectionScene, "connectionScene");
        this.purpose = purpose;
        this.requestId = requestId;
        this.connectionGeneration = connectionGeneration;
        this.notice = notice;
        this.binding = binding;
        this.type = type;
        this.types = types;
        this.mobile = mobile;
        this.email = email;
        this.codeSentAt = codeSentAt;
        this.busy = busy;
        this.verifying = verifying;
        this.registrationProgress = registrationProgress;
        this.finished = finished;
        this.error = error;
        this.connectionScene = connectionScene;
    }

    /**
     * A set bit in mask means "use the default": 2 clears requestId, 4 clears connectionGeneration, 8
     * clears notice, and 32768 puts "vpn" in connectionScene. Bit 1024 works the other way round,
     * because busy is true only when that bit is clear. For example, mask = 1024 | 32768 keeps
     * requestId, sets busy to false and sets the scene to "vpn". All other fields start as null,
     * an empty list or false.
     */
    public VpnMfaState(VpnMfaPurpose purpose, String requestId, Long connectionGeneration,
                       DpopRegistrationNotice notice, String connectionScene, int mask) {
        // purpose is the only argument that no bit can replace.
        this(purpose, (mask & 2) != 0 ? null : requestId, (mask & 4) != 0 ? null : connectionGeneration,
                (mask & 8) != 0 ? null : notice, null, null, EmptyList.INSTANCE, null, null, null,
                (mask & 1024) == 0, false, null, false, null, (mask & 32768) != 0 ? "vpn" : connectionScene);
    }

    /**
     * Purpose, requestId, connectionGeneration, notice and connectionScene are always copied from
     * the source. Each other field takes the source's value when its mask bit is set and the
     * passed value when it is clear. For mask 16 | 32, the binding and type stay and the rest come
     * from the arguments.
     */
    public static VpnMfaState copyWith$default(VpnMfaState vpnMfaState, DpopBindingResult newBinding,
                                               String newType, List newTypes, String newMobile, String newEmail,
                                               Long newCodeSentAt, boolean newBusy, boolean newVerifying,
                                               DpopMfaProgress newRegistrationProgress, String newError, int mask) {
        VpnMfaPurpose purpose = vpnMfaState.purpose;
        String requestId = vpnMfaState.requestId;
        Long connectionGeneration = vpnMfaState.connectionGeneration;
        DpopRegistrationNotice notice = vpnMfaState.notice;
        DpopBindingResult binding = (mask & 16) != 0 ? vpnMfaState.binding : newBinding;
        String type = (mask & 32) != 0 ? vpnMfaState.type : newType;
        List types = (mask & 64) != 0 ? vpnMfaState.types : newTypes;
        String mobile = (mask & 128) != 0 ? vpnMfaState.mobile : newMobile;
        String email = (mask & 256) != 0 ? vpnMfaState.email : newEmail;
        Long codeSentAt = (mask & 512) != 0 ? vpnMfaState.codeSentAt : newCodeSentAt;
        boolean busy = (mask & 1024) != 0 ? vpnMfaState.busy : newBusy;
        boolean verifying = (mask & 2048) != 0 ? vpnMfaState.verifying : newVerifying;
        DpopMfaProgress registrationProgress = (mask & 4096) != 0 ? vpnMfaState.registrationProgress : newRegistrationProgress;
        // No argument carries finished, and with bit 8192 clear the copy is marked finished; this
        // method can set finished to true but never back to false.
        boolean finished = (mask & 8192) != 0 ? vpnMfaState.finished : true;
        String error = (mask & 16384) != 0 ? vpnMfaState.error : newError;
        String connectionScene = vpnMfaState.connectionScene;
        vpnMfaState.getClass();
        Intrinsics.checkNotNullParameter(purpose, "purpose");
        Intrinsics.checkNotNullParameter(types, "types");
        Intrinsics.checkNotNullParameter(connectionScene, "connectionScene");
        return new VpnMfaState(purpose, requestId, connectionGeneration, notice, binding, type,
                types, mobile, email, codeSentAt, busy, verifying, registrationProgress, finished, error, connectionScene);
    }

    /**
     * True only while unfinished, and then only when the type is mobile or email, or when the
     * purpose is device-key registration and an error is set.
     */
    public final boolean requiresVerificationCode() {
        if (!this.finished) {
            String type = this.type;
            // The && binds tighter than the ||, so an error matters only for device-key
            // registration.
            if ((Intrinsics.areEqual(type, "mobile") || Intrinsics.areEqual(type, "email"))
                    || this.purpose == VpnMfaPurpose.DEVICE_KEY_REGISTRATION && this.error != null) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * True while registration is the purpose and no binding has arrived; any binding, or any other
     * purpose, gives false.
     */
    public final boolean isDeviceKeyRegistrationPending() {
        if (this.purpose == VpnMfaPurpose.DEVICE_KEY_REGISTRATION && this.binding == null) {
            return true;
        }
        return false;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VpnMfaState)) {
            return false;
        }
        VpnMfaState state = (VpnMfaState) other;
        if (this.purpose != state.purpose) {
            return false;
        }
        if (!Intrinsics.areEqual(this.requestId, state.requestId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.connectionGeneration, state.connectionGeneration)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.notice, state.notice)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.binding, state.binding)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.type, state.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.types, state.types)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mobile, state.mobile)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.email, state.email)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.codeSentAt, state.codeSentAt)) {
            return false;
        }
        if (this.busy != state.busy) {
            return false;
        }
        if (this.verifying != state.verifying) {
            return false;
        }
        // Purpose and registrationProgress are compared by reference, and the other objects
        // through areEqual.
        if (this.registrationProgress != state.registrationProgress) {
            return false;
        }
        if (this.finished != state.finished) {
            return false;
        }
        if (!Intrinsics.areEqual(this.error, state.error)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.connectionScene, state.connectionScene)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Builds the hash in field order. The running value is multiplied by 31 before each next
        // field, and a null field counts as 0. connectionScene is added last, with no further
        // multiply.
        int hash = this.purpose.hashCode() * 31;
        String requestId = this.requestId;
        hash = (hash + (requestId == null ? 0 : requestId.hashCode())) * 31;
        Long connectionGeneration = this.connectionGeneration;
        hash = (hash + (connectionGeneration == null ? 0 : connectionGeneration.hashCode())) * 31;
        DpopRegistrationNotice notice = this.notice;
        hash = (hash + (notice == null ? 0 : notice.hashCode())) * 31;
        DpopBindingResult binding = this.binding;
        hash = (hash + (binding == null ? 0 : binding.hashCode())) * 31;
        String type = this.type;
        hash = (hash + (type == null ? 0 : type.hashCode())) * 31;
        hash = (this.types.hashCode() + hash) * 31;
        String mobile = this.mobile;
        hash = (hash + (mobile == null ? 0 : mobile.hashCode())) * 31;
        String email = this.email;
        hash = (hash + (email == null ? 0 : email.hashCode())) * 31;
        Long codeSentAt = this.codeSentAt;
        // The three booleans are folded in through addBooleanHash at their place in the field
        // order.
        hash = ActivityViewModelKt.addBooleanHash(ActivityViewModelKt.addBooleanHash(
                (hash + (codeSentAt == null ? 0 : codeSentAt.hashCode())) * 31, 31, this.busy), 31, this.verifying);
        DpopMfaProgress registrationProgress = this.registrationProgress;
        hash = ActivityViewModelKt.addBooleanHash(
                (hash + (registrationProgress == null ? 0 : registrationProgress.hashCode())) * 31, 31, this.finished);
        String error = this.error;
        hash = (hash + (error != null ? error.hashCode() : 0)) * 31;
        return this.connectionScene.hashCode() + hash;
    }

    /**
     * Prints the fields in the full constructor's order and ends with connectionScene and a
     * closing parenthesis.
     */
    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("VpnMfaState(purpose=");
        sb.append(this.purpose);
        sb.append(", requestId=");
        sb.append(this.requestId);
        sb.append(", connectionGeneration=");
        sb.append(this.connectionGeneration);
        sb.append(", notice=");
        sb.append(this.notice);
        sb.append(", binding=");
        sb.append(this.binding);
        sb.append(", type=");
        sb.append(this.type);
        sb.append(", types=");
        sb.append(this.types);
        sb.append(", mobile=");
        sb.append(this.mobile);
        sb.append(", email=");
        sb.append(this.email);
        sb.append(", codeSentAt=");
        sb.append(this.codeSentAt);
        sb.append(", busy=");
        sb.append(this.busy);
        sb.append(", verifying=");
        sb.append(this.verifying);
        sb.append(", registrationProgress=");
        sb.append(this.registrationProgress);
        sb.append(", finished=");
        sb.append(this.finished);
        sb.append(", error=");
        sb.append(this.error);
        sb.append(", connectionScene=");
        return sb.append(this.connectionScene).append(')').toString();
    }

    /** Device-key registration whose binding came back with an error: the prompt stays for another try. */
    public final boolean getRegistrationRetrying() {
        return this.purpose == VpnMfaPurpose.DEVICE_KEY_REGISTRATION && this.binding != null && this.error != null;
    }

    /** The task still wants its dialog on screen: not finished (a connection task also needs its request id). */
    public final boolean hasActivePrompt() {
        return !this.finished && (this.purpose != VpnMfaPurpose.CONNECTION || this.requestId != null);
    }
}
