// Stand-in of the host platform's API: records a workflow application's definition.
package com.valdador.pwfl.workflow.application;

import com.valdador.pwfl.component.Category;
import com.valdador.pwfl.component.DefinitionBuilder;
import com.valdador.pwfl.web.ui.SilkIconPack;

import lombok.Getter;

@Getter
public class ApplicationDefinitionBuilder extends DefinitionBuilder<ApplicationDefinitionBuilder> {
	private Category category;
	private String documentationLink;
	private SilkIconPack icon;

	public ApplicationDefinitionBuilder category(Category category) {
		this.category = category;
		return this;
	}

	public ApplicationDefinitionBuilder documentationLink(String documentationLink) {
		this.documentationLink = documentationLink;
		return this;
	}

	public ApplicationDefinitionBuilder icon(SilkIconPack icon) {
		this.icon = icon;
		return this;
	}
}
