/*
 * Holds a policy evaluation for a whole application. The constructor passes the nine counts and
 * the alert list unchanged to PolicyEvaluationResult and keeps only the composition report URL
 * itself, which the getter returns as given.
 */
package com.telralix.nexus.api.iq;

import java.io.Serializable;
import java.util.List;

/**
 * Reports overall policy state for an application. Contains summary of number of components (warnings + violation)
 * and individual alerts for each of the component violating policies.
 */
public class ApplicationPolicyEvaluation extends PolicyEvaluationResult implements Serializable
{
    /**
     * Fixing serialVersionUID stops Java from deriving one from the class shape, so adding methods
     * alone does not make earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = -2325945279783644170L;

    private final String applicationCompositionReportUrl;

    public ApplicationPolicyEvaluation(
            final int affectedComponentCount,
            final int criticalComponentCount,
            final int severeComponentCount,
            final int moderateComponentCount,
            final int criticalPolicyViolationCount,
            final int severePolicyViolationCount,
            final int moderatePolicyViolationCount,
            final int legacyViolationCount,
            final int totalComponentCount,
            final List<PolicyAlert> policyAlerts,
            final String applicationCompositionReportUrl)
    {
        super(affectedComponentCount, criticalComponentCount, severeComponentCount, moderateComponentCount,
            criticalPolicyViolationCount, severePolicyViolationCount, moderatePolicyViolationCount,
            legacyViolationCount, totalComponentCount, policyAlerts);

        this.applicationCompositionReportUrl = applicationCompositionReportUrl;
    }

    public String getApplicationCompositionReportUrl() {
        return applicationCompositionReportUrl;
    }
}
