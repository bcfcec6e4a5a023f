/*
 * Carries the rules of one pattern, which RulesListLoader reads for its pattern id and delivers as
 * a single result.
 */
package com.pelvetor.intesishome.adapters.loaders;

import com.pelvetor.intesishome.model.objects.Rule;

import java.util.ArrayList;

public class RuleListDataHandler {

    private ArrayList<Rule> mRuleList;

    public void setRuleList (ArrayList<Rule> ruleList) {
        mRuleList = ruleList;
    }

    public ArrayList<Rule> getRuleList () {
        return mRuleList;
    }

}
