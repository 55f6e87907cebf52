// Stand-in for the device-id vendor library's listener type, only so that its users compile.
package com.bun.supplier;

public interface SupplierListener {
}
