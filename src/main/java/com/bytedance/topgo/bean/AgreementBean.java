/*
 * Agreement configuration mapped by Gson: an enable flag, user-agreement and privacy-policy
 * strings, and a list of AgreementItemBean entries. The helper methods derive values from that
 * list: an array of ids for all items, an array for only the agreed or required ones, a joined
 * string of links, and a bounds-checked item lookup. Each helper returns null when the list is
 * null or empty rather than an empty result, so callers must check for null.
 */
package com.bytedance.topgo.bean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import com.google.gson.annotations.SerializedName;

import kotlin.collections.CollectionsKt;

public final class AgreementBean {
    @SerializedName("agreement_list")
   private List<AgreementItemBean> agreementList;
    @SerializedName("enable")
    private boolean enable;
    @SerializedName("privacy_policy")
   private String privacyPolicy;
    @SerializedName("sealsuite_agreement_list")
   private List<AgreementItemBean> sealSuiteAgreementList;
    @SerializedName("user_agreement")
   private String userAgreement;

   public final List<AgreementItemBean> getAgreementList() {
      return this.agreementList;
   }

   /**
    * Collects the ids of items that are agreed or required, in list order; for example, items 1
    * (agreed), 2 (neither) and 3 (required) give [1, 3]. A non-empty list with no such items
    * yields an empty array, not null.
    */
   public final int[] getAllAgreedProtocolKeys() {
      Collection<AgreementItemBean> agreements = this.agreementList;
      if (agreements != null && !agreements.isEmpty()) {
         ArrayList<Integer> keys = new ArrayList<>();
         List<AgreementItemBean> list = this.agreementList;
         if (list != null) {
            Iterator<AgreementItemBean> iterator = list.iterator();

            while(iterator.hasNext()) {
               AgreementItemBean item = iterator.next();
               if (item.isAgreed() || item.isRequired()) {
                  keys.add(item.getId());
               }
            }
         }

         return CollectionsKt.toIntArray(keys);
      } else {
         return null;
      }
   }

   /**
    * Returns the ids of every item in list order, whatever their agreed or required flags.
    */
   public final int[] getAllProtocolKeys() {
      Collection<AgreementItemBean> agreements = this.agreementList;
      if (agreements != null && !agreements.isEmpty()) {
         ArrayList<Integer> keys = new ArrayList<>();
         List<AgreementItemBean> list = this.agreementList;
         if (list != null) {
            Iterator<AgreementItemBean> iterator = list.iterator();

            while(iterator.hasNext()) {
               AgreementItemBean item = iterator.next();
               keys.add(item.getId());
            }
         }

         return CollectionsKt.toIntArray(keys);
      } else {
         return null;
      }
   }

   /**
    * Joins the non-null item links with the ideographic comma and drops null links, so links a,
    * null, b give a、b. A list whose links are all null gives an empty string.
    */
   public final String getAllProtocolLink() {
      Collection<AgreementItemBean> agreements = this.agreementList;
      if (agreements != null && !agreements.isEmpty()) {
         ArrayList<String> links = new ArrayList<>();
         Iterator<AgreementItemBean> iterator = this.agreementList.iterator();

         while(iterator.hasNext()) {
            String link = iterator.next().getLink();
            if (link != null) {
               links.add(link);
            }
         }

         return String.join("、", links);
      } else {
         return null;
      }
   }

   public final boolean getEnable() {
      return this.enable;
   }

   public final String getPrivacyPolicy() {
      return this.privacyPolicy;
   }

   public final String getUserAgreement() {
      return this.userAgreement;
   }

   /**
    * Returns the item at index, or null when the list is null or empty or the index lies outside 0
    * to size minus one, so a bad index never throws.
    */
   public final AgreementItemBean safeGetAgreementItem(int index) {
      Collection<AgreementItemBean> agreements = this.agreementList;
      if (agreements != null && !agreements.isEmpty()) {
         List<AgreementItemBean> list = this.agreementList;
         if (list != null && index >= 0 && index < list.size()) {
            return list.get(index);
         }
      }

      return null;
   }

   public final void setAgreementList(List<AgreementItemBean> agreementList) {
      this.agreementList = agreementList;
   }

   public final void setEnable(boolean enable) {
      this.enable = enable;
   }

   public final void setPrivacyPolicy(String privacyPolicy) {
      this.privacyPolicy = privacyPolicy;
   }

   public final void setUserAgreement(String userAgreement) {
      this.userAgreement = userAgreement;
   }
}
