/*
 * Mutable holder for a VPN connection failure: a ConnStatus, an Integer code, a message and an
 * action, plus a final Function1 value. The masked constructor supplies null for the last two arguments.
 */
package com.bytedance.topgo.event;

import com.bytedance.topgo.base.vpn.ConnStatus;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VpnConFailEvent {
   private ConnStatus status;
   private Integer code;
   private String msg;
   private String action;
   /**
    * Final and without a setter, so only a constructor can set it.
    */
   private final Function1 shouldShowError;

   public VpnConFailEvent(ConnStatus status, Integer code, String msg, String action, Function1 shouldShowError) {
      super();
      this.status = status;
      this.code = code;
      this.msg = msg;
      this.action = action;
      this.shouldShowError = shouldShowError;
   }

   public VpnConFailEvent(ConnStatus status, Integer code, String msg) {
      this(status, code, msg, null, null);
   }

   // Default-argument constructor: bit 8 drops action, bit 16 drops shouldShowError
   public VpnConFailEvent(ConnStatus status, Integer code, String msg, String action, Function1 shouldShowError, int mask, DefaultConstructorMarker marker) {
      // For example, mask 8 keeps shouldShowError and nulls action, and mask 24 nulls both.
      // Status, code and msg are always passed through.
      this(status, code, msg, (mask & 8) != 0 ? null : action, (mask & 16) != 0 ? null : shouldShowError);
   }

   public final ConnStatus getStatus() {
      return this.status;
   }

   public final void setStatus(ConnStatus status) {
      this.status = status;
   }

   public final Integer getCode() {
      return this.code;
   }

   public final void setCode(Integer code) {
      this.code = code;
   }

   public final String getMsg() {
      return this.msg;
   }

   public final void setMsg(String msg) {
      this.msg = msg;
   }

   public final String getAction() {
      return this.action;
   }

   public final void setAction(String action) {
      this.action = action;
   }

   public final Function1 getShouldShowError() {
      return this.shouldShowError;
   }
}
