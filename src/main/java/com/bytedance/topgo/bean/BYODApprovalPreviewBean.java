/*
 * An approval-flow preview mapped by Gson: an approval type and an ordered list of nodes, each
 * with an id, a type and the users assigned to it. BYODApprovalPreviewUiModel.from reads this
 * structure and substitutes empty values for null lists and a null approval type.
 */
package com.bytedance.topgo.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class BYODApprovalPreviewBean {
    @SerializedName("approval_type")
   private String approvalType;
    @SerializedName("nodes")
   private List<BYODApprovalPreviewBean.Node> nodes;

   /**
    * Defaults to an empty string, so a missing approval_type reads as empty rather than null.
    */
   public BYODApprovalPreviewBean() {
      super();
      this.approvalType = "";
   }

   public final String getApprovalType() {
      return this.approvalType;
   }

   public final List<Node> getNodes() {
      return this.nodes;
   }

   public final void setApprovalType(String approvalType) {
      this.approvalType = approvalType;
   }

   public final void setNodes(List<BYODApprovalPreviewBean.Node> nodes) {
      this.nodes = nodes;
   }

   public static final class Node {
       @SerializedName("node_id")
       private  String nodeId;
       /**
        * Defaults to an empty string; the UI model does not recognise an empty type and gives it
        * the AND title.
        */
       @SerializedName("node_type")
      private String nodeType = "";
       @SerializedName("users")
       private List<BYODApprovalPreviewBean.User> users;

      public final String getNodeId() {
         return this.nodeId;
      }

      public final String getNodeType() {
         return this.nodeType;
      }

      public final List<User> getUsers() {
         return this.users;
      }

      public final void setNodeId(String nodeId) {
         this.nodeId = nodeId;
      }

      public final void setNodeType(String nodeType) {
         this.nodeType = nodeType;
      }

      public final void setUsers(List<BYODApprovalPreviewBean.User> users) {
         this.users = users;
      }
   }

   public static final class User {
       @SerializedName("avatar")
       private String avatar;
       /**
        * The name and user id default to empty strings, but avatar has no default and is null when
        * it is absent.
        */
       @SerializedName("name")
       private  String name = "";
       @SerializedName("user_id")
       private  String userId = "";

      public final String getAvatar() {
         return this.avatar;
      }

      public final String getName() {
         return this.name;
      }

      public final String getUserId() {
         return this.userId;
      }

      public final void setAvatar(String avatar) {
         this.avatar = avatar;
      }

      public final void setName(String name) {
         this.name = name;
      }

      public final void setUserId(String userId) {
         this.userId = userId;
      }
   }
}
