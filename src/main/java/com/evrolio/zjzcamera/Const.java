/*
 * Holds the photo size presets as two public static lists of PicSize, filled once by the static
 * initializer when the class is first used. picSizeList carries a short set of six common sizes,
 * while allPicList repeats those six and then adds exam, certificate, job, travel document and
 * visa presets. Each entry passes two int values, a display name and a usage text to the PicSize
 * constructor. Neither list is final and both are mutable, so any caller can change them for the
 * whole process. ArrayList keeps insertion order, so an entry's index follows the order of the add
 * calls below.
 */
package com.evrolio.zjzcamera;

import com.evrolio.zjzcamera.model.PicSize;

import java.util.ArrayList;
import java.util.List;

/**
 * 常量
 */
public class Const {

    //常用尺寸
    public static List<PicSize> picSizeList = new ArrayList<>();

    //全部尺寸
    public static List<PicSize> allPicList = new ArrayList<>();

    static {

        // The static block runs after the two field initializers above because Java runs them in
        // source order; if it were placed before them, both lists would still be null here and the
        // add calls would throw.
        picSizeList.add(new PicSize(295,413,"一寸","适用：学生证、简历照、工作证"));
        picSizeList.add(new PicSize(260,378,"小一寸","适用：驾照、报名照、身份证"));
        picSizeList.add(new PicSize(413,550,"二寸","适用：护照、通行证、签证"));
        picSizeList.add(new PicSize(390,550,"小二寸","适用：职业考证、资格证"));
        picSizeList.add(new PicSize(531,708,"大二寸","适用：研究生考试、公务员考试"));
        picSizeList.add(new PicSize(358,441,"五寸","适用：毕业照、纪念照"));

        // The first six presets are built again rather than copied from picSizeList, so the two
        // lists hold separate PicSize objects and a change to one entry does not show in the other
        // list.
        allPicList.add(new PicSize(295,413,"一寸","适用：学生证、简历照、工作证"));
        allPicList.add(new PicSize(260,378,"小一寸","适用：驾照、报名照、身份证"));
        allPicList.add(new PicSize(413,550,"二寸","适用：护照、通行证、签证"));
        allPicList.add(new PicSize(390,550,"小二寸","适用：职业考证、资格证"));
        allPicList.add(new PicSize(531,708,"大二寸","适用：研究生考试、公务员考试"));
        allPicList.add(new PicSize(358,441,"五寸","适用：毕业照、纪念照"));
        // From here on only allPicList grows. Several names share one pair of numbers, for example
        // 390, 567 for this entry and for the construction exams, so a lookup by size alone can
        // match more than one entry.
        allPicList.add(new PicSize(390, 567, "研究生考试", "适用：硕士、博士研究生入学考试"));
        allPicList.add(new PicSize(413, 531, "国家公务员考试", "适用：国考、省考公务员"));
        allPicList.add(new PicSize(480, 640, "高考报名", "适用：普通高等学校招生考试"));
        allPicList.add(new PicSize(390, 567, "成人高考", "适用：成人高等学校招生考试"));
        allPicList.add(new PicSize(295, 413, "自学考试", "适用：高等教育自学考试"));

        allPicList.add(new PicSize(295, 413, "初级会计师", "适用：会计专业技术资格考试"));
        allPicList.add(new PicSize(295, 413, "中级会计师", "适用：会计专业技术资格考试"));
        allPicList.add(new PicSize(295, 413, "注册会计师", "适用：CPA考试"));
        allPicList.add(new PicSize(390, 567, "一级建造师", "适用：建造师执业资格考试"));
        allPicList.add(new PicSize(390, 567, "二级建造师", "适用：建造师执业资格考试"));
        allPicList.add(new PicSize(295, 413, "教师资格证", "适用：中小学教师资格考试"));

        allPicList.add(new PicSize(390, 567, "法律职业资格", "适用：国家统一法律职业资格考试"));
        allPicList.add(new PicSize(295, 413, "护士执业资格", "适用：护士执业资格考试"));
        allPicList.add(new PicSize(295, 413, "医师资格考试", "适用：执业医师资格考试"));
        allPicList.add(new PicSize(390, 567, "普通话水平测试", "适用：普通话水平测试"));
        // This is the smallest pair in the list, 144 by 192, against 295 by 413 for most
        // certificates.
        allPicList.add(new PicSize(144, 192, "普通话证书", "适用：普通话等级证书"));

        allPicList.add(new PicSize(295, 413, "英语四六级", "适用：大学英语等级考试"));
        allPicList.add(new PicSize(295, 413, "雅思考试", "适用：IELTS考试"));
        allPicList.add(new PicSize(295, 413, "托福考试", "适用：TOEFL考试"));
        allPicList.add(new PicSize(295, 413, "计算机等级考试", "适用：全国计算机等级考试"));

        allPicList.add(new PicSize(295, 413, "软件设计师", "适用：软考中级"));
        allPicList.add(new PicSize(295, 413, "系统分析师", "适用：软考高级"));

        allPicList.add(new PicSize(390, 567, "驾驶员考试", "适用：机动车驾驶证考试"));

        allPicList.add(new PicSize(295, 413, "银行从业资格", "适用：银行业专业人员职业资格"));
        allPicList.add(new PicSize(295, 413, "证券从业资格", "适用：证券业从业人员资格考试"));
        allPicList.add(new PicSize(295, 413, "基金从业资格", "适用：基金从业人员资格考试"));
        allPicList.add(new PicSize(390, 567, "注册金融分析师", "适用：CFA考试"));

        allPicList.add(new PicSize(295, 413, "心理咨询师", "适用：心理咨询师职业资格"));
        allPicList.add(new PicSize(295, 413, "人力资源管理师", "适用：企业人力资源管理师"));
        allPicList.add(new PicSize(390, 567, "消防工程师", "适用：注册消防工程师"));
        allPicList.add(new PicSize(295, 413, "营养师", "适用：公共营养师"));
        allPicList.add(new PicSize(295, 413, "导游资格证", "适用：全国导游人员资格考试"));

        allPicList.add(new PicSize(295, 413, "简历照片", "适用：求职简历、工作申请"));

        // The passport and travel permit entries reuse the numbers of 二寸 and 小一寸 under new names.
        allPicList.add(new PicSize(413, 550, "护照照片", "适用：中国护照申请"));
        allPicList.add(new PicSize(260, 378, "港澳通行证", "适用：往来港澳通行证"));
        allPicList.add(new PicSize(260, 378, "台湾通行证", "适用：大陆居民往来台湾通行证"));
        allPicList.add(new PicSize(295, 413, "居住证", "适用：居住证申请"));

        allPicList.add(new PicSize(358, 441,"毕业证照片","适用：学历证书照片"));

        // The visa presets carry their print size in the usage text; the only square pair, 600 by
        // 600, sits next to a 2×2 inch label.
        allPicList.add(new PicSize(600, 600, "美国签证", "适用：美国各类签证申请 (2×2英寸)"));
        // Entries with the same millimetre label do not always share numbers: this one uses 420,
        // 540, while most 35×45mm visas below use 413, 531, so the numbers cannot be worked out
        // from the label.
        allPicList.add(new PicSize(420, 540, "加拿大签证", "适用：加拿大各类签证申请 (35×45mm)"));
        allPicList.add(new PicSize(413, 531, "英国签证", "适用：英国各类签证申请 (35×45mm)"));
        allPicList.add(new PicSize(413, 531, "德国签证", "适用：德国申根签证申请 (35×45mm)"));
        allPicList.add(new PicSize(413, 531, "法国签证", "适用：法国申根签证申请 (35×45mm)"));
        allPicList.add(new PicSize(413, 531, "意大利签证", "适用：意大利申根签证申请 (35×45mm)"));
        allPicList.add(new PicSize(413, 531, "西班牙签证", "适用：西班牙申根签证申请 (35×45mm)"));
        allPicList.add(new PicSize(413, 531, "荷兰签证", "适用：荷兰申根签证申请 (35×45mm)"));
        allPicList.add(new PicSize(413, 531, "瑞士签证", "适用：瑞士申根签证申请 (35×45mm)"));
        allPicList.add(new PicSize(413, 531, "奥地利签证", "适用：奥地利申根签证申请 (35×45mm)"));
        allPicList.add(new PicSize(413, 531, "比利时签证", "适用：比利时申根签证申请 (35×45mm)"));
        // The 40×50mm visas all use 472, 590.
        allPicList.add(new PicSize(472, 590, "俄罗斯签证", "适用：俄罗斯各类签证申请 (40×50mm)"));
        allPicList.add(new PicSize(472, 590, "日本签证", "适用：日本各类签证申请 (40×50mm)"));
        allPicList.add(new PicSize(413, 531, "韩国签证", "适用：韩国各类签证申请 (35×45mm)"));
        allPicList.add(new PicSize(413, 531, "新加坡签证", "适用：新加坡各类签证申请 (35×45mm)"));
        allPicList.add(new PicSize(413, 531, "马来西亚签证", "适用：马来西亚各类签证申请 (35×45mm)"));
        allPicList.add(new PicSize(413, 531, "泰国签证", "适用：泰国各类签证申请 (35×45mm)"));
        allPicList.add(new PicSize(413, 531, "越南签证", "适用：越南各类签证申请 (35×45mm)"));
        allPicList.add(new PicSize(413, 531, "印度签证", "适用：印度各类签证申请 (35×45mm)"));
        allPicList.add(new PicSize(413, 531, "印尼签证", "适用：印度尼西亚各类签证申请 (35×45mm)"));
        allPicList.add(new PicSize(413, 531, "菲律宾签证", "适用：菲律宾各类签证申请 (35×45mm)"));
        allPicList.add(new PicSize(413, 531, "澳大利亚签证", "适用：澳大利亚各类签证申请 (35×45mm)"));
        allPicList.add(new PicSize(413, 531, "新西兰签证", "适用：新西兰各类签证申请 (35×45mm)"));
        allPicList.add(new PicSize(472, 590, "阿联酋签证", "适用：阿联酋各类签证申请 (40×50mm)"));
        allPicList.add(new PicSize(472, 590, "沙特签证", "适用：沙特阿拉伯各类签证申请 (40×50mm)"));
        allPicList.add(new PicSize(413, 531, "土耳其签证", "适用：土耳其各类签证申请 (35×45mm)"));
        allPicList.add(new PicSize(472, 590, "以色列签证", "适用：以色列各类签证申请 (40×50mm)"));
        allPicList.add(new PicSize(413, 531, "南非签证", "适用：南非各类签证申请 (35×45mm)"));
        allPicList.add(new PicSize(472, 590, "埃及签证", "适用：埃及各类签证申请 (40×50mm)"));
        allPicList.add(new PicSize(472, 590, "巴西签证", "适用：巴西各类签证申请 (40×50mm)"));
        allPicList.add(new PicSize(413, 531, "阿根廷签证", "适用：阿根廷各类签证申请 (35×45mm)"));
        allPicList.add(new PicSize(413, 531, "智利签证", "适用：智利各类签证申请 (35×45mm)"));


    }

}
