package opensource.jpinyin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The sort key of contact lists: a nickname as tone-less pinyin, its first letter upper-cased (ContactListFragment). */
public class PinyinHelperTest {

    @Test
    public void namesBecomeTonelessPinyin() {
        assertEquals("zhangsan", PinyinHelper.convertToPinyinString("张三", "", PinyinFormat.WITHOUT_TONE));
        // 重 has more than one reading, and in this name it has to come out as chong.
        assertEquals("chongqing", PinyinHelper.convertToPinyinString("重庆", "", PinyinFormat.WITHOUT_TONE));
        assertEquals("Z", PinyinHelper.convertToPinyinString("赵老师", "", PinyinFormat.WITHOUT_TONE)
                .substring(0, 1).toUpperCase());
        // Latin letters pass through unchanged.
        assertEquals("Amy", PinyinHelper.convertToPinyinString("Amy", "", PinyinFormat.WITHOUT_TONE));
    }
}
