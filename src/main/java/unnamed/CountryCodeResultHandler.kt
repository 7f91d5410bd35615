/*
 * Handles the country list result for the country-code screen. On a non-null list it hides the
 * state container and groups countries by the uppercase first letter of their name, converting
 * Chinese characters to pinyin first. It then flattens the groups into one list, putting a letter
 * header before each group and flagging each group's last item. The TreeMap keeps letter order,
 * and names that don't start with a letter go into a '#' group placed last. A null list shows the
 * error layout instead.
 */
package unnamed

import android.view.View
import android.widget.LinearLayout
import com.bytedance.topgo.bean.CountryInfoItemBean
import com.bytedance.topgo.bean.CountryInfoListBean
import com.bytedance.topgo.loginv2.activity.LoginV2CountryCodeActivity
import java.util.TreeMap

class CountryCodeResultHandler(private val receiver: LoginV2CountryCodeActivity) : (CountryInfoListBean?) -> Unit {
  override fun invoke(it: CountryInfoListBean?) {
    val that = receiver
    val countryList = it?.countryInfoList
    if (countryList != null) {
      ((that.mBinding.stateLayout as DecodeResult).stateContainer as LinearLayout).visibility = View.GONE
      val map = TreeMap<Char, ArrayList<CountryInfoItemBean>>()

      for (countryInfoItemBean in countryList) {
        var indexString: String?
        var index = '#'
        indexString = countryInfoItemBean.name
        // Countries with a null name are never added to the map, so they are dropped from the
        // result.
        if(indexString != null){
          if(indexString.length != 0) {
            // Replace Chinese characters with their pinyin so names group by letter
            val pinyinBuilder = StringBuffer()
            var i : Int
            var nameLength : Int
            i = 0
            nameLength = indexString.length
            while(i < nameLength) {
              val current = indexString[i]
              // Only characters in the CJK range that have a pinyin index, and '〇', are replaced;
              // a character whose table syllable starts with Z files its country under Z.
              if(current in '一'..'龥' && StatusBarHelper.lookupCjkCode(current) > 0 || '〇' == current) {
                // '〇' becomes LING, so such a name groups under L.
                if (current == '〇') {
                  pinyinBuilder.append("LING")
                } else {
                  pinyinBuilder.append(
                    PinyinCodes.syllables[StatusBarHelper.lookupCjkCode(
                      current
                    )]
                  )
                }
              } else {
                pinyinBuilder.append(current)
              }
              if (i != indexString.length - 1) {
                pinyinBuilder.append("")
              }
              ++i
            }
            indexString = pinyinBuilder.toString()
          }
          // An empty name reaches this check unchanged and throws, which aborts the whole handler.
          if(indexString.length == 0) {
            throw NoSuchElementException("Char sequence is empty.")
          }
          index = indexString.get(0).uppercaseChar()
          // Names starting with a digit or symbol fall into the '#' group.
          if (!index.isLetter()) {
            index = '#'
          }
          if(map.containsKey(index) == false) {
            map.set(index, ArrayList<CountryInfoItemBean>())
          }
          val list = map[index]
          if(list != null){
            list.add(countryInfoItemBean)
          }
        }
      }

      val resultList = mutableListOf<CountryInfoItemBean>()

      for (item in map.entries) {
        // '#' sorts before letters in the TreeMap, so it is skipped here and appended after all
        // letter groups.
        if (item.key == '#') {
          continue
        }
        val list = item.value
        if (list.isEmpty() == false) {
          val letterBean = CountryInfoItemBean().apply {
            this.isLetter = true
            name = item.key.toString()
          }
          resultList.add(letterBean)
          // For group [A1, A2, A3], this produces header "A", then A1, A2, and A3 with isLast set.
          val lastItem = list.last()
          resultList.addAll(list.dropLast(1))
          lastItem.isLast = true
          resultList.add(lastItem)
        }
      }

      var otherList = map.get('#')
      if (otherList != null && otherList.isEmpty() == false) {
        val letterBean = CountryInfoItemBean().apply {
          this.isLetter = true
          name = '#'.toString()
        }
        resultList.add(letterBean)
        val lastItem = otherList.last()
        resultList.addAll(otherList.dropLast(1))
        lastItem.isLast = true
        resultList.add(lastItem)
      }

      val message = "country result =$resultList"
      SdkUtils.logInfo(that.TAG, message)

      // The list is stored on the activity before the adapter receives it, so both hold the same
      // grouped list.
      that.countryList = resultList
      that.countryAdapter.submitList(resultList)
      return
    } else {
      that.showErrorLayout()
    }
  }
}
