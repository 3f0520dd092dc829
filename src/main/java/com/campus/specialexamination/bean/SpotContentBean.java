/*
 * Holds one content entry of a category: the item text, question and standard text, opinion,
 * scores, category id and the user who recorded it. The class has package access, so only code in
 * this package can name it; SpotSortBean's contentlist is where the shown code uses it. Fields are
 * uninitialized, so reads before a setter give null or 0.
 */
package com.campus.specialexamination.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serialization only succeeds at runtime if the elements of contentschoolproblem and the limitdate
 * value are themselves serializable, since their declared types do not enforce it.
 */
class SpotContentBean implements Serializable {
        private int checkscoretype;
        private String content;
        /**
         * Typed List<?>, so elements come back as Object and callers must cast them.
         */
        private List<?> contentschoolproblem;
        /**
         * Declared Object, so it holds whatever value the caller or deserializer supplies. Readers
         * must test its type before use.
         */
        private Object limitdate;
        /**
         * Score fields are int here, while RecordBean and SortBean use double, so copying from
         * those needs a cast that drops any fraction.
         */
        private int getscore;
        private int passscore;
        private int score;
        private String sortid;

        private String usercode;
        private String username;


    private String contentid;

    private String opinion;

    private String questionid;

    private String questioncontent;

    private String standard;

        public int getCheckscoretype() {
            return checkscoretype;
        }

        public void setCheckscoretype(int checkscoretype) {
            this.checkscoretype = checkscoretype;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<?> getContentschoolproblem() {
            return contentschoolproblem;
        }

        public void setContentschoolproblem(List<?> contentschoolproblem) {
            this.contentschoolproblem = contentschoolproblem;
        }

        public Object getLimitdate() {
            return limitdate;
        }

        public void setLimitdate(Object limitdate) {
            this.limitdate = limitdate;
        }

        public int getGetscore() {
            return getscore;
        }

        public void setGetscore(int getscore) {
            this.getscore = getscore;
        }

        public int getPassscore() {
            return passscore;
        }

        public void setPassscore(int passscore) {
            this.passscore = passscore;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public String getSortid() {
            return sortid;
        }

        public void setSortid(String sortid) {
            this.sortid = sortid;
        }

        public String getUsercode() {
            return usercode;
        }

        public void setUsercode(String usercode) {
            this.usercode = usercode;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public String getQuestionid() {
        return questionid;
    }

    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }

    public String getQuestioncontent() {
        return questioncontent;
    }

    public void setQuestioncontent(String questioncontent) {
        this.questioncontent = questioncontent;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }
}
