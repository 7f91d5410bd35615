/*
 * Converts a BYODApprovalPreviewBean response into a display model with fixed fields, whose nodes
 * carry a string-resource title alongside the raw type. Companion.from walks the response nodes in
 * order, maps each node type to a title through getNodeTitleResId, and copies each user's name and
 * avatar into a User. Null lists and a null approval type become empty values. A response with no
 * nodes produces null instead of a model, so callers must check the result for null.
 */
package com.bytedance.topgo.bean;

import androidx.annotation.StringRes;

import com.volcengine.corplink.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BYODApprovalPreviewUiModel {
   public static final BYODApprovalPreviewUiModel.Companion Companion = new BYODApprovalPreviewUiModel.Companion((DefaultConstructorMarker)null);
   private final String approvalType;
   private final List<BYODApprovalPreviewUiModel.Node> nodes;

   public BYODApprovalPreviewUiModel(String approvalType, List<BYODApprovalPreviewUiModel.Node> nodes) {
      super();
      this.approvalType = approvalType;
      this.nodes = nodes;
   }

   public final String getApprovalType() {
      return this.approvalType;
   }

   public final List<BYODApprovalPreviewUiModel.Node> getNodes() {
      return this.nodes;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Maps a node type to its title string resource. Matching is exact and case-sensitive, so a
       * lowercase start or an empty string falls through to the AND default.
       */
      @StringRes
      private final int getNodeTitleResId(String nodeType) {
         // The switch on hashCode picks a candidate branch, and the equals check inside each case
         // confirms the match, so a different string with the same hash still reaches the default.
         switch(nodeType.hashCode()) {
            case -793666513:
               if (nodeType.equals("AUTO_REJECT")) {
                  return R.string.byod_approval_preview_node_auto_reject;
               }
               break;
            case 2531:
               if (nodeType.equals("OR")) {
                  return R.string.byod_approval_preview_node_or;
               }
               break;
            case 64951:
               if (nodeType.equals("AND")) {
                  return R.string.byod_approval_preview_node_and;
               }
               break;
            case 68795:
               if (nodeType.equals("END")) {
                  return R.string.byod_approval_preview_node_end;
               }
               break;
            case 79219778:
               if (nodeType.equals("START")) {
                  return R.string.byod_approval_preview_node_start;
               }
               break;
            case 182351009:
               if (nodeType.equals("AUTO_PASS")) {
                  return R.string.byod_approval_preview_node_auto_pass;
               }
               break;
            case 321080575:
               if (nodeType.equals("SEQUENTIAL")) {
                  return R.string.byod_approval_preview_node_sequential;
               }
         }

         // Unknown node types are shown as "AND" nodes.
         return R.string.byod_approval_preview_node_and;
      }

      /**
       * Accepts a null response and treats it the same as a response with no nodes.
       */
      public final BYODApprovalPreviewUiModel from(BYODApprovalPreviewBean response) {
         List<BYODApprovalPreviewBean.Node> nodesResponse;
         boolean isEmpty;
         label38: {
            if (response != null) {
               nodesResponse = response.getNodes();
               if (nodesResponse != null) {
                  break label38;
               }
            }

            nodesResponse = (List)EmptyList.INSTANCE;
         }

         if (nodesResponse.isEmpty()) {
            isEmpty = true;
         } else {
            isEmpty = false;
         }

         // Returns null when the node list is empty, whether the response was null, its node list
         // was null, or the list had zero entries.
         if ((isEmpty ^ true) == false) {
            return null;
         } else {
            String approvalType;
            label32: {
               if (response != null) {
                  approvalType = response.getApprovalType();
                  if (approvalType != null) {
                     break label32;
                  }
               }

               // A missing approval type becomes an empty string, so the model never holds null
               // here.
               approvalType = "";
            }

            // Sizes the list to the source size, falling back to 10 only when the source is not a
            // Collection; the result keeps the order of the response.
            List<BYODApprovalPreviewUiModel.Node> nodes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(nodesResponse, 10));
            Iterator<BYODApprovalPreviewBean.Node> nodeIterator = nodesResponse.iterator();

            while(nodeIterator.hasNext()) {
               BYODApprovalPreviewBean.Node node = nodeIterator.next();
               String nodeType = node.getNodeType();
               // Each node is looked up through the Companion instance; for example, a node of
               // type OR gets the byod_approval_preview_node_or resource, and the raw type string
               // is kept alongside it.
               int titleResId = BYODApprovalPreviewUiModel.Companion.getNodeTitleResId(node.getNodeType());
               List<BYODApprovalPreviewBean.User> usersResponse = node.getUsers();
               if (usersResponse == null) {
                  // A node with no users list still produces a Node, with an empty user list.
                  usersResponse = (List)EmptyList.INSTANCE;
               }

               List<BYODApprovalPreviewUiModel.User> users = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(usersResponse, 10));
               Iterator<BYODApprovalPreviewBean.User> userIterator = usersResponse.iterator();

               while(userIterator.hasNext()) {
                  BYODApprovalPreviewBean.User user = userIterator.next();
                  // Only the name and avatar are carried over; the user id is dropped.
                  users.add(new BYODApprovalPreviewUiModel.User(user.getName(), user.getAvatar()));
               }

               nodes.add(new BYODApprovalPreviewUiModel.Node(nodeType, titleResId, users));
            }

            return new BYODApprovalPreviewUiModel(approvalType, nodes);
         }
      }
   }

   /**
    * One display node: the raw type string, its title resource and the users copied from the
    * response, all fixed at construction.
    */
   public static final class Node {
      private final String nodeType;
      @StringRes
      private final int titleResId;
      private final List<BYODApprovalPreviewUiModel.User> users;

      public Node(String nodeType, @StringRes int titleResId, List<BYODApprovalPreviewUiModel.User> users) {
         super();
         this.nodeType = nodeType;
         this.titleResId = titleResId;
         this.users = users;
      }

      public final String getNodeType() {
         return this.nodeType;
      }

      public final int getTitleResId() {
         return this.titleResId;
      }

      public final List<BYODApprovalPreviewUiModel.User> getUsers() {
         return this.users;
      }
   }

   public static final class User {
      private final String avatar;
      private final String name;

      /**
       * Takes name before avatar, which is the reverse of the order the fields are declared in.
       */
      public User(String name, String avatar) {
         super();
         this.name = name;
         this.avatar = avatar;
      }

      public final String getAvatar() {
         return this.avatar;
      }

      public final String getName() {
         return this.name;
      }
   }
}
