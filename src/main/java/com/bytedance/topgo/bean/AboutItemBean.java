/*
 * Holds one entry of an about-style list: an action key, display content, a highlight flag and an
 * optional link, all mutable after construction. The action keys are fixed strings kept private on
 * the class, so code outside the class reaches them only through the Companion getters.
 * Constructors set only action and content, while highLight and link keep their defaults of false
 * and null until their setters are called.
 */
package com.bytedance.topgo.bean;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AboutItemBean {
   /**
    * Single shared instance created when the class loads; the null marker argument only selects
    * the public Companion constructor.
    */
   public static final AboutItemBean.Companion Companion = new AboutItemBean.Companion((DefaultConstructorMarker)null);
   public static final String ACTION_APP = "about_app";
   public static final String ACTION_FEEDBACK = "about_feedback";
   public static final String ACTION_FILING = "about_filing";
   public static final String ACTION_LINK = "about_link";
   public static final String ACTION_OPEN_SOURCE = "about_open_source";
   public static final String ACTION_PRIVACY = "about_privacy";
   public static final String ACTION_PROTOCOL = "about_protocol";
   public static final String ACTION_SDK = "about_sdk";
   public static final String ACTION_UPDATE = "about_update";
   private String action;
   private String content;
   /**
    * No constructor sets this, so it stays false until setHighLight is called.
    */
   private boolean highLight;
   private String link;

   public AboutItemBean() {
      // Mask 3 is binary 11: bit 1 clears action and bit 2 clears content, so an item built with
      // no arguments starts with both fields null.
      this(null, null, 3, null);
   }

   public AboutItemBean(String action, String content) {
      super();
      this.action = action;
      this.content = content;
   }

   // Each set bit of mask replaces the matching argument with its default (null).
   public AboutItemBean(String action, String content, int mask, DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? null : action, (mask & 2) != 0 ? null : content);
   }

   public final String getAction() {
      return this.action;
   }

   public final String getContent() {
      return this.content;
   }

   public final boolean getHighLight() {
      return this.highLight;
   }

   public final String getLink() {
      return this.link;
   }

   public final void setAction(String action) {
      this.action = action;
   }

   public final void setContent(String content) {
      this.content = content;
   }

   public final void setHighLight(boolean highLight) {
      this.highLight = highLight;
   }

   public final void setLink(String link) {
      this.link = link;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("AboutItemBean(action=");
      builder.append(this.action);
      builder.append(", content=");
      builder.append(this.content);
      builder.append(", highLight=");
      builder.append(this.highLight);
      builder.append(", link=");
      builder.append(this.link);
      builder.append(')');
      return builder.toString();
   }

   /**
    * Holds the action-key getters; each returns the matching private constant, and callers cannot
    * reassign any of them.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final String getACTION_APP() {
         return AboutItemBean.ACTION_APP;
      }

      public final String getACTION_FEEDBACK() {
         return AboutItemBean.ACTION_FEEDBACK;
      }

      public final String getACTION_FILING() {
         return AboutItemBean.ACTION_FILING;
      }

      public final String getACTION_LINK() {
         return AboutItemBean.ACTION_LINK;
      }

      public final String getACTION_OPEN_SOURCE() {
         return AboutItemBean.ACTION_OPEN_SOURCE;
      }

      public final String getACTION_PRIVACY() {
         return AboutItemBean.ACTION_PRIVACY;
      }

      public final String getACTION_PROTOCOL() {
         return AboutItemBean.ACTION_PROTOCOL;
      }

      public final String getACTION_SDK() {
         return AboutItemBean.ACTION_SDK;
      }

      public final String getACTION_UPDATE() {
         return AboutItemBean.ACTION_UPDATE;
      }
   }
}
