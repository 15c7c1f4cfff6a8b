// Stand-in for the billing SDK's payment context type (only passed through).
package com.sdkit.paylib.paylibpayment.api.domain.entity;

public class PaylibContext {
}
