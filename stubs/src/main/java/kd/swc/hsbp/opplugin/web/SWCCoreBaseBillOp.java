/*
 * Stand-in for the salary platform's bill operation plug-in base.
 */
package kd.swc.hsbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public class SWCCoreBaseBillOp extends AbstractOperationServicePlugIn {
}
