/*
 * Models a reply for a school's grade and class tree: success flag, error code and message, and a
 * model naming the school and listing its grades. Each grade carries id, code, name and phase-type
 * strings plus its own class list, and each class carries id, code and name. Callers walk
 * getModel, then getGradeClassList and getClassList; every level is Serializable so the tree can
 * be written with Java serialization.
 */
package com.brilera.isp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 班级树实体类
 */
public class GetGradeAndClassTreeResponseEntity implements Serializable {


    /**
     * success : true
     * errorCode : 0
     * errorMsg : string
     * model : {"schoolId":"string","gradeClassList":[{"gradeId":"string","gradecode":"string","gradename":"string","phaseType":"string","classList":[{"classId":"string","classcode":"string","classname":"string"}]}]}
     */

    private boolean success;
    /**
     * Defaults to 0 when unset, which the sample reply also reports, so rely on isSuccess for the
     * outcome.
     */
    private int errorCode;
    private String errorMsg;
    /**
     * schoolId : string
     * gradeClassList : [{"gradeId":"string","gradecode":"string","gradename":"string","phaseType":"string","classList":[{"classId":"string","classcode":"string","classname":"string"}]}]
     */

    private ModelEntity model;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Keeps the reference as given; getModel returns null until it is set.
     */
    public void setModel(ModelEntity model) {
        this.model = model;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public ModelEntity getModel() {
        return model;
    }

    /**
     * Serializable, like the outer response.
     */
    public static class ModelEntity implements Serializable {
        private String schoolId;
        /**
         * gradeId : string
         * gradecode : string
         * gradename : string
         * phaseType : string
         * classList : [{"classId":"string","classcode":"string","classname":"string"}]
         */

        private List<GradeClassListEntity> gradeClassList;

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        /**
         * Stores the caller's list without copying, so changes to it show through
         * getGradeClassList.
         */
        public void setGradeClassList(List<GradeClassListEntity> gradeClassList) {
            this.gradeClassList = gradeClassList;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public List<GradeClassListEntity> getGradeClassList() {
            return gradeClassList;
        }

        /**
         * One grade node; all four descriptors are Strings, the code included, so compare them as
         * text.
         */
        public static class GradeClassListEntity implements Serializable {
            private String gradeId;
            private String gradecode;
            private String gradename;
            private String phaseType;
            /**
             * classId : string
             * classcode : string
             * classname : string
             */

            private List<ClassListEntity> classList;

            public void setGradeId(String gradeId) {
                this.gradeId = gradeId;
            }

            public void setGradecode(String gradecode) {
                this.gradecode = gradecode;
            }

            public void setGradename(String gradename) {
                this.gradename = gradename;
            }

            public void setPhaseType(String phaseType) {
                this.phaseType = phaseType;
            }

            /**
             * An empty or null class list is kept as given, so callers must handle a grade with no
             * classes.
             */
            public void setClassList(List<ClassListEntity> classList) {
                this.classList = classList;
            }

            public String getGradeId() {
                return gradeId;
            }

            public String getGradecode() {
                return gradecode;
            }

            public String getGradename() {
                return gradename;
            }

            public String getPhaseType() {
                return phaseType;
            }

            public List<ClassListEntity> getClassList() {
                return classList;
            }

            /**
             * Leaf of the tree. Besides the three fields from the reply it has mClassAllName,
             * which is not among the sample keys, so it stays null unless the payload carries that
             * key or setmClassAllName is called.
             */
            public static class ClassListEntity implements Serializable {

                /**
                 * classId : string
                 * classcode : string
                 * classname : string
                 */
                private String mClassAllName; //班级全部，如小学四年级一班
                private String classId;
                private String classname;
                /**
                 * classcode is a String here, unlike the int classCode in the teacher class list
                 * response.
                 */
                private String classcode;

                public void setClassId(String classId) {
                    this.classId = classId;
                }

                public void setClassname(String classname) {
                    this.classname = classname;
                }

                public void setClasscode(String classcode) {
                    this.classcode = classcode;
                }

                public String getClassId() {
                    return classId;
                }

                public String getClassname() {
                    return classname;
                }

                public String getClasscode() {
                    return classcode;
                }

                /**
                 * The accessors keep the field's lowercase m, giving getmClassAllName and
                 * setmClassAllName, and callers must use these exact spellings.
                 */
                public String getmClassAllName() {
                    return mClassAllName;
                }

                public void setmClassAllName(String mClassAllName) {
                    this.mClassAllName = mClassAllName;
                }
            }
        }
    }
}
