// Form of the barcode application: the list each parameter offers its values from.
var barcodeAppForm = {
	lists: {
		documentClassesNames: 'barcode/docClassList',
		barcodesTypes: 'barcode/barcodeTypes'
	},
	listUrl: function (parameterId) {
		return this.lists[parameterId];
	}
};
